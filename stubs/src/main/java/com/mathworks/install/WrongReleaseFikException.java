package com.mathworks.install;

/**
 * Small working replacement of the install engine's refusal of a key made for another release.
 * Never thrown here: {@link InstallerBuilder#validateFik} refuses every key with
 * {@link InvalidFikException}.
 */
public class WrongReleaseFikException extends Exception {
}
