package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.model.TaskStatusObserver;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stand-in for the wizard framework: the panels of a wizard that runs without a window. The models
 * are already filled from the input properties, so each panel prints its title and the values its
 * models hold (to stdout), checks what the panel would check, and moves forward. Nobody can change
 * an answer, so a failed check, or the wizard being sent back to a panel, ends the run with FAILED.
 */
public final class WindowlessPanelStepBuilder implements PanelStepBuilder {
    private final WizardUI wizardUI;
    private final ExitHandler exitHandler;
    private final Properties properties;

    @Inject
    public WindowlessPanelStepBuilder(final WizardUI wizardUI, final ExitHandler exitHandler,
                                      final Properties properties) {
        this.wizardUI = wizardUI;
        this.exitHandler = exitHandler;
        this.properties = properties;
    }

    @Override
    public Step buildWelcomeStep(final Model<ConnectionMode> connectionMode, final Step proxyConnectStep) {
        return new Panel("Welcome", null) {
            @Override
            public void forwardVisitStep(final StepCallback callback) {
                printTitle();
                print("Connection mode", connectionMode.get());
                if (!ConnectionMode.ONLINE.equals(connectionMode.get())) {
                    callback.stepForward();
                    return;
                }
                // The wizard goes on once the services are reached; otherwise it would stay here.
                proxyConnectStep.forwardVisitStep(new StepCallback() {
                    @Override
                    public void stepForward() {
                        callback.stepForward();
                    }

                    @Override
                    public void stepBack() {
                        sentBack();
                    }
                });
            }
        };
    }

    @Override
    public Step buildTypicalCustomStep(final Model<Boolean> customSwitch, final String typicalLabel) {
        return new Panel("Installation Type", () -> print("Installation type",
                Boolean.TRUE.equals(customSwitch.get()) ? "Custom" : typicalLabel));
    }

    @Override
    public Step buildFolderSelectionStep(final DefaultedModel<String> folder, final FileSystem fileSystem) {
        return new Panel("Folder Selection", () -> {
            print("Folder", folder.get());
            printSpace(fileSystem);
        }, () -> !isEmpty(folder.get()), "No installation folder is given.");
    }

    @Override
    public Step buildLicenseFilePanelStep(final Model<String> licenseFilePath) {
        return new Panel("License File", () -> print("License file", licenseFilePath.get()),
                () -> !isEmpty(licenseFilePath.get()), "No license file is given.");
    }

    @Override
    public Step buildLicenseAgreementStep(final Model<Boolean> agreed, final String licenseAgreementText) {
        return new Panel("License Agreement", () -> {
            System.out.println(licenseAgreementText);
            print("Agreed", yesNo(agreed.get()));
        }, () -> Boolean.TRUE.equals(agreed.get()), "The license agreement is not accepted.");
    }

    @Override
    public Step buildLicenseServicePanelStep(final InstallOptionModel licenseService, final String serviceName,
                                             final String serviceLocation, final File licenseFile) {
        return new Panel("License Service", () -> {
            print("Service", serviceName);
            print("Service location", serviceLocation);
            print("License file", licenseFile);
            printOptions(licenseService);
        });
    }

    @Override
    public Step buildInstallationOptionsStep(final InstallOptionModel desktopShortcut,
                                             final InstallOptionModel startMenuShortcut) {
        return new Panel("Installation Options", () -> printOptions(desktopShortcut, startMenuShortcut));
    }

    @Override
    public Step buildSymlinkOnlyInstallationOptionsStep(final InstallOptionModel symbolicLink) {
        return new Panel("Installation Options", () -> printOptions(symbolicLink));
    }

    @Override
    public <T> Step buildProductSelectionStep(final ProductModel<T> products, final ProductTableFormat<T> tableFormat,
                                              final FileSystem fileSystem) {
        return new Panel("Product Selection", () -> {
            printRows(products.getAvailable(), tableFormat);
            printSpace(fileSystem);
        }, products::anySelected, "No product is selected.");
    }

    @Override
    public <T> Step buildUninstallerProductSelectionStep(final ProductModel<T> products,
                                                         final ProductTableFormat<T> tableFormat,
                                                         final InstallOptionModel... uninstallOptions) {
        return new Panel("Product Selection", () -> {
            printRows(products.getAvailable(), tableFormat);
            printOptions(uninstallOptions);
        }, products::anySelected, "No product is selected.");
    }

    @Override
    public Step buildFileInstallationKeyStep(final Model<Boolean> hasFik, final Model<String> fik) {
        return new Panel("File Installation Key", () -> {
            print("Has a File Installation Key", yesNo(hasFik.get()));
            print("File Installation Key", fik.get());
        });
    }

    @Override
    public Step buildNoFikStep(final String hostId) {
        return new Panel("File Installation Key", () -> print("Host ID", hostId), () -> false,
                "A File Installation Key is needed to install. Ask for one with the host ID " + hostId + ".");
    }

    @Override
    public Step buildConfirmationStep(final String confirmationText) {
        return new Panel("Confirmation", () -> System.out.println(confirmationText));
    }

    @Override
    public Step buildStatusStep(final BackgroundTask task, final boolean uninstall) {
        return new Panel(uninstall ? "Uninstalling" : "Installing", () -> {
            System.out.println(task.getAccessibleName());
            task.addStatusObserver(new TaskStatusObserver() {
                @Override
                public void updateCurrentStatus(final String status) {
                    System.out.println("  " + status);
                }

                @Override
                public void updateOverallStatus(final String status) {
                    System.out.println("  " + status);
                }

                @Override
                public void updatePercentComplete(final int percent) {
                    System.out.println("  " + percent + "%");
                }

                @Override
                public void updateTimeRemainingInSeconds(final long seconds) {
                }
            });
        });
    }

    @Override
    public Step buildFinishStep(final String notes, final Model<CheckBoxConfiguration> launchActivation,
                                final Model<CheckBoxConfiguration> deleteDownloadedArchives) {
        return new Panel("Finish", () -> {
            System.out.println(notes);
            print("Activate", launchActivation.get());
            print("Delete downloaded archives", deleteDownloadedArchives.get());
        });
    }

    @Override
    public Step buildUninstallerFinishStep() {
        return new Panel("Uninstall Complete", () -> { });
    }

    @Override
    public Step buildLoginStep(final Model<String> email, final Model<String> password,
                               final Model<Boolean> createAccount) {
        return new Panel("Sign In", () -> {
            fillFromProperties(email, PropertyKey.EMAIL);
            fillFromProperties(password, PropertyKey.PASSWORD);
            print("Email", email.get());
            print("Create an account", yesNo(createAccount.get()));
        });
    }

    @Override
    public Step buildCreateAccountStep(final Model<String> firstName, final Model<String> lastName,
                                       final Model<String> email, final Model<String> confirmEmail,
                                       final Model<String> password, final Model<String> confirmPassword,
                                       final Model<String> country, final Model<Boolean> newsletter) {
        return new Panel("Create Account", () -> {
            print("First name", firstName.get());
            print("Last name", lastName.get());
            print("Email", email.get());
            print("Country", country.get());
            print("Newsletter", yesNo(newsletter.get()));
        });
    }

    /**
     * The first entitlement is selected when none is.
     */
    @Override
    public <T> Step buildEntitlementSelectionStep(final T[] entitlements, final AccessibleTableFormat<T> tableFormat,
                                                  final Model<T> selected) {
        return new Panel("License Selection", () -> {
            if (entitlements != null) {
                if (selected.get() == null && entitlements.length > 0) {
                    selected.set(entitlements[0]);
                }
                printRows(Arrays.asList(entitlements), tableFormat);
            }
            if (selected.get() != null) {
                print("Selected", tableFormat.getAccessibleName(selected.get(), 0));
            }
        }, () -> selected.get() != null, "There is no license to select.");
    }

    @Override
    public Step buildActivationKeyStep(final Model<String> activationKey) {
        return new Panel("Activation Key", () -> print("Activation key", activationKey.get()));
    }

    @Override
    public Step buildEmailVerificationStep(final Model<String> email, final Model<String> verificationUrl) {
        return new Panel("Email Verification", () -> {
            print("Email", email.get());
            print("Verify it at", verificationUrl.get());
        });
    }

    private void fillFromProperties(final Model<String> model, final PropertyKey key) {
        if (isEmpty(model.get())) {
            model.set(properties.getProperty(key.get()));
        }
    }

    private static boolean isEmpty(final String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String yesNo(final Boolean value) {
        return Boolean.TRUE.equals(value) ? "yes" : "no";
    }

    private static void print(final String label, final Object value) {
        System.out.println("  " + label + ": " + value);
    }

    /**
     * Null options are allowed: nothing is printed for them.
     */
    private static void printOptions(final InstallOptionModel... options) {
        for (final InstallOptionModel option : options) {
            if (option != null) {
                final String context = option.getContext();
                print(option.getName(), yesNo(option.isSelected()) + (isEmpty(context) ? "" : " (" + context + ")"));
            }
        }
    }

    private static void printSpace(final FileSystem fileSystem) {
        print("Space required (MB)", fileSystem.getMegabytesRequired());
        try {
            print("Space available (MB)", fileSystem.getMegabytesAvailable());
        } catch (final IOException e) {
            print("Space available (MB)", "unknown, " + e.getMessage());
        }
    }

    private static <T> void printRows(final Collection<T> rows, final AccessibleTableFormat<T> tableFormat) {
        printRow(tableFormat.getColumnCount(), tableFormat::getColumnName);
        for (final T row : rows) {
            printRow(tableFormat.getColumnCount(), column -> tableFormat.getColumnValue(row, column));
        }
    }

    private static void printRow(final int columns, final IntFunction<Object> cell) {
        System.out.println(IntStream.range(0, columns).mapToObj(cell).map(String::valueOf)
                .collect(Collectors.joining(" | ", "  ", "")));
    }

    /**
     * A panel step: going forward it prints its title and its values and checks them (a failed
     * check is shown as an error and ends the run); going back to it ends the run, as nobody can
     * change its answers.
     */
    private class Panel implements Step {
        private final String title;
        private final Runnable show;
        private final BooleanSupplier check;
        private final String failure;

        Panel(final String title, final Runnable show) {
            this(title, show, () -> true, null);
        }

        Panel(final String title, final Runnable show, final BooleanSupplier check, final String failure) {
            this.title = title;
            this.show = show;
            this.check = check;
            this.failure = failure;
        }

        @Override
        public void forwardVisitStep(final StepCallback callback) {
            printTitle();
            show.run();
            if (check.getAsBoolean()) {
                callback.stepForward();
            } else {
                wizardUI.showErrorMessage(title, failure);
                exitHandler.exit(ExitStatus.FAILED);
            }
        }

        @Override
        public void reverseVisitStep(final StepCallback callback) {
            sentBack();
        }

        final void printTitle() {
            System.out.println(title);
        }

        final void sentBack() {
            System.err.println(title + ": the wizard went back to this panel, and without a window no answer can"
                    + " change.");
            exitHandler.exit(ExitStatus.FAILED);
        }
    }
}
