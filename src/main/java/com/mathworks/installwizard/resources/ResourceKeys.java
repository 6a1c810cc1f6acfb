/*
 * Enum of localized-string keys for the install wizard, each constant mapping architectures to
 * resource keys in the RES_Installwizard bundle. Most constants use one key everywhere, while a
 * few hold keys per platform or per architecture. getString asks the shared PlatformImpl for the
 * running machine's architecture, picks that constant's key for it, and asks the shared
 * ResourceRetriever for the text, passing any arguments along.
 */
package com.mathworks.installwizard.resources;

import com.mathworks.instutil.Arch;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.ResourceRetrieverImpl;

import java.util.EnumMap;
import java.util.Map;

public enum ResourceKeys {

    CONFIRM_DIR("confirm.dir"),
    CONFIRM_LICNUM("confirm.licnum"),
    CONFIRM_PRODUCTS("confirm.products"),
    CONFIRM_OVERWRITE("confirm.overwrite"),
    FOLDER_FAILED("folder.failed"),
    FOLDER_CANNOT_WRITE("folder.access"),
    EXTRACT_CORRUPTLIST("extract.corruptlist"),
    EXTRACT_TITLE("extract.title"),
    TITLE_INSTALLSPACE("installspace.title"),
    DIRECTORY_TITLE("directory.title"),
    FOLDER_ERROR("folder.error"),
    DIRECTORY_INVALID_DRIVE("directory.invalid.absolutepath"),
    FOLDER_NON_ENGLISH("folder.nonenglish"),
    FOLDER_INVALID_PATH_CHARS_WINDOWS("folder.invalid.windows"),
    FOLDER_CREATE_LABEL("folder.create"),
    
    FIK_ERROR_TITLE("plperroralert.title"),
    FIK_ERROR_PLP("plperroralert.plp"),
    FIK_ERROR_INVALID("plperroralert.incorrect"),
    FIK_ERROR_VERSION("plperroralert.release"),
    
    ERROR_NATIVE_LIBRARY_TITLE("installalert.title"),
    ERROR_NATIVE_LIBRARY_MESSAGE("installalert.mwinstall"),
    LABEL_INSTALL("label.install"),
    
    DEPENDENCIES_TITLE("deps.error.title"), 
    DEPENDENCIES_MESSAGE("deps.error.text"),
    DEPENDENCIES_MESSAGE_UNINSTALL("deps.error.uninstall.text"),
    DEPENDENCIES_UNAVAILABLE("deps.error.productnotavail"), 
    INSTALLALERT_TITLE("installalert.error"),
    CONTROLLING_PRODUCTS_MESSAGE("controllingproduct.error.text"),
    UNINSTALLER_CONTROLLING_PRODUCTS_MESSAGE("controllingproduct.error.uninstall.text"),
    PRODUCT_HEADER("product.header"),
    SOURCE_HEADER("source.header"),
    DOWNLOAD("download"),
    CONFIRM_TOTAL_DOWNLOAD_SIZE("confirm.download.total"),
    LOCAL("local"),
    CONFIRM_DOWNLOAD("confirm.download"),
    OPTION_INSTALLSPACE("installspace.option"),
    
    LABEL_UNINSTALL("label.uninstall"),
    
    CLIENT_STRING("client.string"),
    ENTITLEMENT_TABLE_HEADER_LICENSE("licsel.column0"),
    ACTIVATION_KEY_PROVIDED_TITLE("activationkey.provided.title"),
    ACTIVATION_KEY_PROVIDED("online.valid.activationkey.message"),
    OFFLINE_ACTIVATION_KEY_PROVIDED("offline.valid.activationkey.message"),
    ENTITLEMENT_TABLE_HEADER_LABEL("licsel.column1"),
    ENTITLEMENT_TABLE_HEADER_OPTION("licsel.column2"),
    ERROR_CONNECTION_MESSAGE("error.connection"),
    ERROR_CONNECTION_TITLE("error.connect.title"),
    ERROR_SERVICE_TITLE("error.service.title"),
    ERROR("error"),
    ERROR_UNKNOWN("error.unknown"),
    ENTITLEMENT_TABLE_LICENSE_OPTION("licenseoption"),
    DWS_QUESTION_TITLE("dws.question.title"),
    DWS_QUESTION_MESSAGE("dws.question"),  
    SERVICE_DWS_CHECK_MESSAGE("dws.check"),
    SERVICE_DWS_UDPATE_MESSAGE("dws.verify"),

    ERROR_TITLE_LICENSEFILE_FORMAT("licensefile.format.title"),
    ERROR_LICENSEFILE_FORMAT("licensefile.format.message"),
    ERROR_LICENSEFILE_BADLINE("licensefile.badline"),
    ERROR_HOSTID("hostid.mismatch"),
    ERROR_HOSTID_TITLE("hostid.title"),
    WARNING_HOSTID_MISSING("hostid.missing"),
    
    USERNAME_UNRECOGNIZED_TITLE("username.unrecognized.title"),
    USERNAME_UNRECOGNIZED_MESSAGE("username.unrecognized.message"),
    USERNAME_NOT_PERMITTED_TITLE("username.notpermitted.title"),
    USERNAME_NOT_PERMITTED_MESSAGE("username.notpermitted.message"),
    LICENSE_SERVICE_ERROR_TITLE("serviceerroralert.title"),
    ERROR_UNINSTALL_NOPRODUCTS_TITLE("uninstall.error.title1"),
    ERROR_UNINSTALLER("uninstall.error.title3"),

    LOG_DOWNLOAD_START("silent.download"),
    LOG_DOWNLOAD_END("silent.download.end"),    
    DOWNLOAD_ERROR_TITLE("download.title"),
    DOWNLOAD_ERROR_MESSAGE("exception.download.retry"),
    STATUS_DOWNLOADING("status.download"),
    STATUS_DOWNLOADING_FINISHED("status.download.finished"),
    STATUS_ACCESSIBLE("status.accessible"),
    STATUS_ACCESSIBLE_UNINSTALL("status.accessible.uninstall"),
    STATUS_PREPARING("status.preparing"),
    /**
     * Uses the same resource key as STATUS_PREPARING, so both constants return the same text.
     */
    LABEL_PRE_INSTALL("status.preparing"),
    LABEL_POST_INSTALL("install.postinstall.label"),
    ERROR_SYMLINK("error.symlink"),
    FOLDER_INVALID_PATH_CHARS_UNIX("folder.invalid.unix"),
    INVALID_INSTALLABLE_PRODUCT("invalid.installable.product"),
    ERROR_INVALID_DESTINATION_FOLDER("error.invalid.destination.folder"),
    
    /**
     * Three-key form: on WIN32 or WIN64 this yields windows.setup.lmservice, on MACI64
     * mac.setup.lmservice, and on GLNX86 or GLNXA64 linux.setup.lm.
     */
    SETUP_LMSERVICE_ARCH("windows.setup.lmservice", "mac.setup.lmservice", "linux.setup.lm"),
    /**
     * Its Linux key is the same as SETUP_LMSERVICE_ARCH's, so both return the same text on GLNX86
     * and GLNXA64.
     */
    SETUP_LMFILES_ARCH("windows.setup.lmfiles", "mac.setup.lmfiles", "linux.setup.lm"),
    SETUP_COMPILER_REQUIRED("setup.compilerreqd"),
    SETUP_RTWIN("setup.rtwin"),
    SETUP_MDCE("setup.mdce"),
    SETUP_COMPILER("setup.compiler"),
    SETUP_NO_WEB_BUT_NEW_PRODS("setup.web.message.text4"),
    SETUP_COMPILER_RECOMMENDED("setup.compiler.recommended"),
    SETUP_SIMULINK_COMPILER("setup.simulink.compiler"),
    /**
     * Five-key form, one key per architecture in the order WIN32, WIN64, MACI64, GLNX86, GLNXA64.
     */
    SETUP_COMPILER_ARCH("win32.compiler.html", "win64.compiler.html", "maci64.compiler.html", "glnx86.compiler.html", "glnxa64.compiler.html"),
    SETUP_NO_WEB_BUT_NEW_PRODUCTS("setup.noweb"),
    SETUP_UNABLE_TO_CHECK_FOR_UPDATES("setup.couldnotcheckforupdates"),
    
    INSTALL_ERROR_TITLE("install.error.title"),
    OVERWRITE_TITLE("overwrite.title"),
    OVERWRITE_MESSAGE("overwrite.text"),
    ANOTHER_PRODUCT("overwrite.comma"),
    OVER_PRODUCT_LIMIT("overwrite.etc"),
    OVERWRITE_TITLE_WARNING("overwrite.warning.title"),
    OVERWRITE_MESSAGE_INCOMPATIBLE("overwrite.warning3"),
    OVERWRITE_MESSAGE_VERSION("overwrite.warning"),
    OVERWRITE_TITLE_NOPRODUCTS("noproductsalert.title"),
    OVERWRITE_MESSAGE_NOPRODUCTS("noproductsalert1.message"),
    NOPRODUCTS_MESSAGE("noproductsalert.message"),
    NOPRODUCTS_TITLE("noproductsalert.title"),
    INSTALL_ADMIN_TITLE("install.admin.title"),
    INSTALL_ADMIN_TEXT("install.admin.text"),
    INSTALL_ALERT_ERROR("error.title"),
    OPENMATLAB_TEXT("openmatlab.text"),
    INSTALL_EMULATION_MODE_TITLE("emulationmode.title"),
    INSTALL_EMULATION_MODE_TEXT("emulationmode.msg"),
    UNINSTALL_ARCHIVES_TITLE("uninstall.archives.title"),
    UNINSTALL_ARCHIVES_QUESTION("uninstall.archives"),
    ARCHIVES_TITLE("archives.title"), 
    ARCHIVES_MESSAGE("archives.message"),
    PROFESSIONAL_USAGE_STRING("professional.usage"),
    ERROR_PASSWORD_MATCH("error.password.match"),
    ERROR_EMAILS_MATCH("error.emails.match"),
    MATLAB_LICENSE_AGREEMENT("matlab.license.agreement");
    
    
    
    public static final String CLIENT_STRING_NAME = "ClientString";
    /**
     * Shared platform probe; getString asks it for the architecture on every call.
     */
    private static final PlatformImpl PLATFORM;
    private static final String[] BASENAMES;
    /**
     * Built once over the single bundle base name in BASENAMES and shared by all constants.
     */
    private static final ResourceRetriever RETRIEVER;
    /**
     * Per-constant map from architecture to resource key, filled only by the constructors; EnumMap
     * orders its entries by Arch ordinal.
     */
    private Map<Arch, String> resourceKeyMap = new EnumMap<Arch, String>(Arch.class);

    static {
        PLATFORM = new PlatformImpl();
        BASENAMES = new String[] { "com.mathworks.installwizard.resources.RES_Installwizard" };
        RETRIEVER = new ResourceRetrieverImpl(BASENAMES);
    }

    /**
     * Delegates through the three-key form to the five-key form, which puts key for the five
     * listed architectures. The loop then puts key for every Arch constant, so each architecture
     * resolves to the same key.
     */
    ResourceKeys(String key) {
        this(key, key, key);
        for (Arch arch : Arch.values()) {
        	resourceKeyMap.put(arch, key);
        }
    }
    
    /**
     * Duplicates the Windows key for WIN32 and WIN64 and the Linux key for GLNX86 and GLNXA64
     * before delegating.
     */
    ResourceKeys(String winResourceKey, String macResourceKey, String linuxResourceKey) {
        this(winResourceKey, winResourceKey, macResourceKey, linuxResourceKey, linuxResourceKey);
    }
    
    /**
     * Sets exactly these five entries. Any Arch constant not put here has no entry, so
     * getResourceKeyForArch returns null for it.
     */
    ResourceKeys(String win32ResourceKey, String win64ResourceKey, String macI64ResourceKey, String glnx86ResourceKey, String glnxa64ResourceKey) {
      resourceKeyMap.put(Arch.WIN32, win32ResourceKey);
      resourceKeyMap.put(Arch.WIN64, win64ResourceKey);
      resourceKeyMap.put(Arch.MACI64, macI64ResourceKey);
      resourceKeyMap.put(Arch.GLNX86, glnx86ResourceKey);
      resourceKeyMap.put(Arch.GLNXA64, glnxa64ResourceKey);
    }

    /**
     * Resolves the key for the current architecture on each call and hands it, with the arguments,
     * to the retriever. For example, SETUP_COMPILER_ARCH on a MACI64 machine looks up
     * maci64.compiler.html, while CONFIRM_DIR looks up confirm.dir on every architecture.
     */
    public String getString(Object... arguments) {
        return RETRIEVER.getResource(getResourceKeyForArch(PLATFORM.getArch()), arguments);
    }
    
    /**
     * Plain map read that returns null for an architecture with no entry and does not fall back to
     * another key.
     */
    String getResourceKeyForArch(Arch arch) {
    		return resourceKeyMap.get(arch);
    }
}
