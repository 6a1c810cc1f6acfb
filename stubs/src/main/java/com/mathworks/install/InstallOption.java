package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;

/**
 * Small working replacement of the install engine's install (or uninstall) option: a choice the
 * user can make, with a context value (for instance the folder of the symbolic links), whose
 * commands run when it is selected.
 */
public interface InstallOption {
    String getName();

    InstallOptionType getType();

    boolean isSelected();

    void setSelected(boolean selected);

    String getContext();

    void setContext(String context);

    String getDefaultContext();

    Command[] getCommands(CommandFactory commandFactory, ServiceFactory serviceFactory);
}
