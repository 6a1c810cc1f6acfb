/*
 * Validates a license file chosen in the wizard before the wizard moves forward. forwardVisitStep
 * reads the file named by the path model and stores its full text in the contents model. It then
 * rereads that text for a line-by-line format check and a search for a SERVER line. Without a
 * SERVER line, it takes the host ID from the license's single "HostID:" comment and compares it
 * with this machine's Ethernet or IP address. Error dialogs make the step return false; warnings
 * return the dialog's own result.
 */
package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;

class ValidateLicenseFileStep extends AbstractCommandStep {

    private final Model<String> licenseFilePathModel;
    private final Model<String> licenseFileContentsModel;
    private final ExceptionHandler exceptionHandler;
    private final WizardUI wizardUI;
    private final AppLogger logger;
    private final Machine machineInfo;
    /**
     * Marker that getHostidFromComment returns when no single usable "HostID:" comment exists. A
     * license whose comment literally says YOUR_HOSTID, in any case, takes the same missing-ID
     * path.
     */
    private final static String NO_HOSTID = "YOUR_HOSTID";

    ValidateLicenseFileStep(Model<String> licenseFilePathModel,
                            Model<String> licenseFileContentsModel,
                            ExceptionHandler exceptionHandler,
                            WizardUI wizardUI,
                            AppLogger logger,
                            Machine machineInfo) {

        this.licenseFilePathModel = licenseFilePathModel;
        this.licenseFileContentsModel = licenseFileContentsModel;
        this.exceptionHandler = exceptionHandler;
        this.wizardUI = wizardUI;
        this.logger = logger;
        this.machineInfo = machineInfo;
    }

    boolean forwardVisitStep() {
        String licenseFilePath = licenseFilePathModel.get();

        // With no path set, nothing is validated and the step passes.
        if (licenseFilePath != null) {

            File licenseFile = new File(licenseFilePath);

            // A folder cannot be read as a license, so it is rejected before any stream is opened.
            if (licenseFile.isDirectory()) {
                wizardUI.showErrorMessage(InstutilResourceKeys.ERROR_LICENSEFILE_TITLE.getString(),
                    InstutilResourceKeys.ERROR_LICENSEFILE_FOLDER.getString(licenseFilePath));
                return false;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(licenseFile);
                // Reads the whole file as one string in the platform default encoding and stores
                // it in the contents model, so later steps share the exact text checked here.
                licenseFileContentsModel.set(IOUtils.toString(fis));
            } catch (IOException e) {
                wizardUI.showErrorMessage(InstutilResourceKeys.ERROR_LICENSEFILE_TITLE.getString(),
                    InstutilResourceKeys.ERROR_LICENSEFILE_EXCEPTION.getString(e.getMessage()));
                return false;
            } finally {
                // Runs on success and on failure; closeQuietly accepts the null left when the open
                // itself failed.
                IOUtils.closeQuietly(fis);
            }

            // Read back from the model rather than kept from the read above, so both checks below
            // see what the model holds.
            String licenseContents = licenseFileContentsModel.get();
            if (!checkLicenseFileformat(licenseContents)) {
                wizardUI.showErrorMessage(ResourceKeys.ERROR_TITLE_LICENSEFILE_FORMAT.getString(),
                    ResourceKeys.ERROR_LICENSEFILE_FORMAT.getString(licenseFilePath));
                return false;
            }
            // A SERVER line means the license is served from elsewhere, so the local host ID
            // comparison is skipped.
            if (!hasServerLine(licenseContents)) {
                String hostid = getHostidFromComment(licenseContents);
                // no usable HostID in the comment
                if (hostid.equalsIgnoreCase(NO_HOSTID)) {
                    // The result is whatever showWarningMessage returns, not a fixed false.
                    return wizardUI.showWarningMessage(ResourceKeys.ERROR_HOSTID_TITLE.getString(),
                        ResourceKeys.WARNING_HOSTID_MISSING.getString());
                }
                // no match
                if (!isHostIDMatch(hostid)) {
                    // The warning shows this machine's Ethernet address next to the host ID found
                    // in the comment.
                    return wizardUI.showWarningMessage(ResourceKeys.ERROR_HOSTID_TITLE.getString(),
                        ResourceKeys.ERROR_HOSTID.getString(machineInfo.getEthernetAddress(), hostid));
                }
            }
            // else we have a SERVER line and should be OK
        }
        return true;
    }

    /**
     * Scans line by line and stops at the first bad line. A line mentioning INCREMENT must, once
     * trimmed, start with INCREMENT or '#'. A line with a backslash and no DAEMON is bad unless
     * the backslash sits after a '#', ends the line, or the line names options=, mlm.opt or
     * mlm.exe. For example, "SERVER host 0a1b C:\lic" fails, while "# see C:\lic" passes.
     */
    private boolean checkLicenseFileformat(String licenseText) {
        boolean isgood = true;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new StringReader(licenseText));
            String line = br.readLine();

            while (line != null && isgood) {
                boolean incrGood = true;

                if (line.contains("INCREMENT")) {
                    String strLine = line.trim();
                    // The trimmed line holds "INCREMENT" and so is never empty, which keeps
                    // charAt(0) in range.
                    if (!((strLine.startsWith("INCREMENT")) || (strLine.charAt(0) == '#'))) {
                        logger.debugMsg("Bad INCREMENT line: " + strLine);
                        incrGood = false;
                    }
                }

                boolean pathGood = true;
                // Only the first backslash on the line is checked; any DAEMON line skips the
                // backslash test entirely.
                int slashIndex = line.indexOf('\\');
                int daemonIndex = line.indexOf("DAEMON");

                if (slashIndex != -1 && daemonIndex == -1) {
                    int poundIndex = line.indexOf('#');

                    // ignore slashes in comments
                    if (poundIndex != -1 && slashIndex > poundIndex) {
                        pathGood = true;

                        // ignore slashes at end of line
                    } else if (slashIndex == line.length() - 1) {
                        pathGood = true;

                        // no error if this is an options path or an mlm path
                    } else {
                        // Lowercased so that, for example, OPTIONS= and MLM.EXE are found as well.
                        String dc_line = line.toLowerCase();
                        int opts = dc_line.indexOf("options=");
                        int optmlmopt = dc_line.indexOf("mlm.opt");
                        int optmlmexe = dc_line.indexOf("mlm.exe");

                        if (opts != -1 || optmlmopt != -1 || optmlmexe != -1) {
                            pathGood = true;
                        } else {
                            logger.debugMsg(ResourceKeys.ERROR_LICENSEFILE_BADLINE.getString(line));
                            pathGood = false;
                        }
                    }
                }
                // Clearing isgood here ends the while loop before the next line is read.
                isgood = incrGood && pathGood;
                line = br.readLine();
            }
        } catch (IOException e) {
            // Reading from an in-memory string; if it still fails, the exception goes to the
            // handler and the verdict so far is returned.
            exceptionHandler.handleException(e);
            return isgood;
        } finally {
            IOUtils.closeQuietly(br);
        }

        return isgood;
    }

    /**
     * True on the first line that LicenseFileParserImpl recognises as a SERVER line after
     * trimming; false for text without one or on a read error.
     */
    private boolean hasServerLine(String licenseText) {
        boolean hasServerLine = false;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new StringReader(licenseText));
            String line;

            while ((line = br.readLine()) != null) {
                // A fresh parser is built for each line; only its per-line containsServerLine
                // answer is used.
                LicenseFileParserImpl licenseFileParser = new LicenseFileParserImpl();

                if (licenseFileParser.containsServerLine(line.trim())) {
                    hasServerLine = true;
                    break;
                }
            }
        } catch (IOException e) {
            hasServerLine = false;
            exceptionHandler.logException(e);
        } finally {
            IOUtils.closeQuietly(br);
        }
        return hasServerLine;
    }

    // *Should* only be one, but try to get this right if there are less than 1 or 2 or more!
    static String getHostidFromComment(String licenseText) {
        // Returns the value after "HostID: ", including prefixes such as INTERNET= or ID=, or
        // NO_HOSTID. The value ends at the first space, '\n' or '\r' after it, or, when none
        // follows, at a fixed length capped by the text's end. For example, "# HostID:
        // 0a1b2c3d4e5f\r\n" has start 2 and the value beginning at 10. No space follows, '\n' is
        // at 23 and '\r' at 22, so the end is min(23, 22) = 22, giving "0a1b2c3d4e5f".
        final String idText = "HostID:";
        String hostid;
        // count occurrences of "HostID:"
        int firstIndex = licenseText.indexOf(idText);
        int lastIndex = licenseText.lastIndexOf(idText);
        // Exactly one "HostID:" is required: with zero or several, first and last index differ or
        // are -1, and NO_HOSTID results. Because only one exists, each contains test below refers
        // to that same comment.
        if (firstIndex != -1 && firstIndex == lastIndex) {
            if (licenseText.contains("HostID: INTERNET=")) {
                int start = licenseText.indexOf("HostID: INTERNET=");
                // end is the first of space, newline or carriage return
                int endspace = licenseText.indexOf(' ', start + 20);
                int endrn = licenseText.indexOf('\n', start + 20);
                int endcr = licenseText.indexOf('\r', start + 20);
                int end = -1;
                // A missing delimiter is -1, so when either is missing, max picks the one that was
                // found, or -1 if neither was.
                if ((endspace > -1) && (endrn > -1)) {
                    end = Math.min(endspace, endrn);
                } else {
                    end = Math.max(endspace, endrn);
                }
                // Combines the '\r' position the same way; when all three searches fail, the
                // fixed-length fallback applies.
                if ((end > -1) && (endcr > -1)) {
                    end = Math.min(end, endcr);
                } else if ((end > -1) || (endcr > -1)) {
                    end = Math.max(end, endcr);
                } else {
                    // 32 is the 17-character prefix plus 15; the cap keeps substring inside the
                    // text.
                    end = Math.min(start + 32, licenseText.length()); //arbitrary - len("HostID: INTERNET=") + 15)
                }
                hostid = licenseText.substring(start + 8, end);
                // for the ANY & DEMO cases
            } else if (licenseText.contains("HostID: ANY")) {
                hostid = "ANY";
            } else if (licenseText.contains("HostID: DEMO")) {
                hostid = "DEMO";
                // HostID given as ID=
            } else if (licenseText.contains("HostID: ID=")) {
                int start = licenseText.indexOf("HostID: ID=");
                // end is the first of space, newline or carriage return
                int endspace = licenseText.indexOf(' ', start + 10);
                int endrn = licenseText.indexOf('\n', start + 10);
                int endcr = licenseText.indexOf('\r', start + 10);
                int end = -1;
                if ((endspace > -1) && (endrn > -1)) {
                    end = Math.min(endspace, endrn);
                } else {
                    end = Math.max(endspace, endrn);
                }
                if ((end > -1) && (endcr > -1)) {
                    end = Math.min(end, endcr);
                } else if ((end > -1) || (endcr > -1)) {
                    end = Math.max(end, endcr);
                } else {
                    // 17 is the 11-character "HostID: ID=" plus 6.
                    end = Math.min(start + 17, licenseText.length()); //arbitrary - len("HostID: ID=") + 6)
                }
                // indexOf(idText) equals start here, since exactly one "HostID:" exists; the
                // result keeps "ID=".
                hostid = licenseText.substring(licenseText.indexOf(idText) + 8, end);
            } else if (licenseText.contains("HostID: ")) {
                // Plain value such as an Ethernet address. If a delimiter sits right at start + 8,
                // the result is empty, and isHostIDMatch rejects an empty ID.
                int start = licenseText.indexOf("HostID: ");
                // end is the first of space, newline or carriage return
                int endspace = licenseText.indexOf(' ', start + 8);
                int endrn = licenseText.indexOf('\n', start + 8);
                int endcr = licenseText.indexOf('\r', start + 8);
                int end = -1;
                if ((endspace > -1) && (endrn > -1)) {
                    end = Math.min(endspace, endrn);
                } else {
                    end = Math.max(endspace, endrn);
                }
                if ((end > -1) && (endcr > -1)) {
                    end = Math.min(end, endcr);
                } else if ((end > -1) || (endcr > -1)) {
                    end = Math.max(end, endcr);
                } else {
                    // 21 is the 8-character "HostID: " plus 13.
                    end = Math.min(start + 21, licenseText.length()); // arbitrary - len("HostID: ") + 13)
                }
                hostid = licenseText.substring(licenseText.indexOf(idText) + 8, end);
            } else {
                hostid = NO_HOSTID;
            }
        } else {
            hostid = NO_HOSTID;
        }
        return hostid;
    }

    /**
     * Decides whether a host ID from the comment fits this machine. An empty ID never matches. IDs
     * naming ANY, DEMO, ID=, USER=, HOSTNAME= or none are accepted without checking, as is an
     * INTERNET= ID with a '*'. A bare ID is compared with the Ethernet addresses, and any other
     * INTERNET= ID with the IP address.
     */
    private boolean isHostIDMatch(String hostid) {
        boolean match = false;
        if (hostid.length() > 0) {
            boolean isPlainEthernet = false;
            boolean checkEthernetAddresses = false;
            // do we need to check anything?
            if (hostid.contains("ANY") || hostid.contains("DEMO")
                || hostid.contains("ID=") || hostid.contains("USER=")
                || hostid.contains("HOSTNAME=") || hostid.contains("none")) {
                isPlainEthernet = false;
                checkEthernetAddresses = false;
            } else if (!hostid.contains("INTERNET=")) {
                // we fall through if just the numbers and letters are there
                isPlainEthernet = true;
                checkEthernetAddresses = true;
            } else if (hostid.contains("*")) {
                isPlainEthernet = false;
                checkEthernetAddresses = false;
            } else {
                isPlainEthernet = false;
                checkEthernetAddresses = true;
            }
            if (checkEthernetAddresses) {
                if (isPlainEthernet) {
                    // Quotes are removed and the rest is split on single spaces, so an address
                    // string "a1" "b2" yields a1 and b2. Each is compared case-insensitively with
                    // the whole ID.
                    String[] macAddresses = machineInfo.getEthernetAddress().replaceAll("\"", "").split(" ");
                    for (String macAddress : macAddresses) {
                        if (hostid.equalsIgnoreCase(macAddress)) {
                            match = true;
                            break;
                        }
                    }
                } else {
                    match = hostid.contains(machineInfo.getIpAddress());
                }
            } else {
                match = true;
            }
        }
        return match;
    }
}
