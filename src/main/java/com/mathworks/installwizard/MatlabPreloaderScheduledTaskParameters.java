/*
 * Supplies the scheduled-task settings for a startup accelerator: the program is
 * MATLABStartupAccelerator.exe under bin/<platform> of the given MATLAB root, run with no
 * arguments, starting in the root itself. The task name embeds the release string read from the
 * resource keys when the class loads.
 */
package com.mathworks.installwizard;

import com.mathworks.install.service.ScheduledTaskParameters;
import com.mathworks.instutil.InstutilResourceKeys;

import java.io.File;

final class MatlabPreloaderScheduledTaskParameters implements ScheduledTaskParameters {

  private static final String TASK_NAME
      = "MATLAB " + InstutilResourceKeys.RELEASE.getString() + " Startup Accelerator";

  private static final String PRELOADER_EXE = "MATLABStartupAccelerator.exe";
  private static final String[] NO_ARGS = new String[0];


  public String getTaskName() { return TASK_NAME; }

  public File getProgram(final File matlabRoot, final String platform) {
    return getFileInBinArch(matlabRoot, platform, PRELOADER_EXE);
  }

  public String[] getProgramArguments(final File matlabRoot, final String platform) {
    return NO_ARGS;
  }

  public File getStartInFolder(final File matlabRoot, final String platform) {
    return matlabRoot;
  }

  /**
   * Only joins matlabRoot/bin/platform/fileName; none of the folders or the file are checked for
   * existence.
   */
  private static File getFileInBinArch(File matlabRoot, String platform, String fileName) {
    File binFolder = new File(matlabRoot, "bin");
    File binArchFolder = new File(binFolder, platform);
    return new File(binArchFolder, fileName);
  }

}
