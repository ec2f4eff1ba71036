/*
 * Holds the shared state of a push message and turns its JSON into public fields, then hands the
 * message body to a subclass hook. parse fills the common fields, rewrites the URL, collects the
 * resource URL list and checks the title, in that order, before it calls parseBody. The static
 * helpers download resource URLs into a per-message directory and refuse any path that resolves
 * outside it. They report failures to ServiceInterface with status codes 1020 (download) and 1014
 * or 996 (whole message). The display accessors pick a subclass by the numeric type code and cast
 * to it.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.PushConfig;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DeviceInfo;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.NetworkUtils;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PushMessage2
implements Serializable {
    /**
     * Filled once by the static initializer below and read only by index, as JSON keys and log
     * prefixes, so the position of each entry is what the rest of the class depends on.
     */
    private static final String[] STRINGS;
    public boolean active = false;
    public boolean allowDefaultTitle;
    public String appId;
    public int bucket;
    public int builderId;
    public String buttonLabel;
    public String category;
    public String channel;
    public String content;
    public int count;
    public String deepLink;
    public int delay;
    public int displayMode;
    public boolean downloadable;
    public String extraData;
    public int frequency;
    public String groupId;
    public boolean hasExtra;
    public String imageUrl;
    public int interval;
    public boolean isCached = false;
    public boolean isClicked = false;
    public boolean isDisplayed = false;
    public boolean isPersistent;
    public boolean isReported = false;
    public boolean isSilent = false;
    public String localPath;
    /**
     * Set only by prepareResources, in the same order as resourceUrls.
     */
    public ArrayList<String> localPaths = null;
    public int mode;
    public String msgId;
    public String overrideId;
    public int priority;
    public String rawJson;
    /**
     * Filled by parse from the resources JSON array, and read by prepareResources.
     */
    public List<String> resourceUrls = null;
    public String senderId;
    public int sequence = -1;
    /**
     * Set by parse when a body exists and both allowDefaultTitle and hasExtra are true;
     * getDisplayUrl reads it for types other than popup and notification.
     */
    private boolean shown = false;
    public String sourceId;
    public int style;
    public List<PushMessage2> subMessages;
    public String subtitle;
    public String ticker;
    public int timeout = -1;
    public String title;
    public int type;
    public String url;
    public String urlParams = "";

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[30];
        for (int position = 0; position < encoded.length; position++) {
            // Each string is XOR-decoded with a repeating five-character key
            char[] chars = encoded[position].toCharArray();
            int length = chars.length;
            int index = 0;
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            decoded[position] = new String(chars).intern();
        }
        // Published only after every entry is built, so all static methods see the full table.
        STRINGS = decoded;
    }

    /**
     * All or nothing: every resource URL must download and be saved, or the message is dropped.
     * Any failure jumps out of the labelled block to one exit, which reports status 1014 and
     * returns null; success returns the same instance with localPaths filled.
     */
    public static PushMessage2 prepareResources(Context context, PushMessage2 pushMessage2) {
        boolean prepared;
        check: {
            // A null or empty resource list counts as failure, so a message with no resources also
            // returns null here.
            if (pushMessage2.resourceUrls != null && pushMessage2.resourceUrls.size() > 0) {
                // The list is replaced on each call; after a failure it keeps the paths saved
                // before the failing URL.
                pushMessage2.localPaths = new ArrayList<>();
                for (String resourceUrl : pushMessage2.resourceUrls) {
                    if (StringUtils.isEmpty(resourceUrl)) {
                        Logger.error();
                        prepared = false;
                        break check;
                    }
                    // The same download arguments are used by all three helpers here; a null
                    // result means the download failed.
                    byte[] data = NetworkUtils.download(resourceUrl, 5, 5000L, 4);
                    if (data != null) {
                        try {
                            String fileName = resourceUrl.substring(resourceUrl.lastIndexOf("") + 1);
                            String messageDir = PathUtils.getMessageDir(context, pushMessage2.msgId);
                            String filePath = messageDir + fileName;
                            // The containment check runs first, so a name that resolves outside
                            // the message directory is never written.
                            if (isWithinDir(messageDir, filePath) && FileUtils.saveFile(filePath, data, context)) {
                                pushMessage2.localPaths.add(filePath);
                                new StringBuilder(STRINGS[1]).append(filePath).toString();
                                Logger.verbose();
                                continue;
                            }
                            Logger.error();
                            prepared = false;
                            break check;
                        }
                        catch (IOException exception) {
                            Logger.errorException();
                            prepared = false;
                            break check;
                        }
                    }
                    // Reached only when the download returned null: the URL is reported with code
                    // 1020 before the overall 1014 is reported below.
                    new StringBuilder(STRINGS[27]).append(resourceUrl).toString();
                    Logger.warn();
                    ServiceInterface.reportStatusDetail(pushMessage2.msgId, 1020, DeviceInfo.getReportInfo(context, resourceUrl), context);
                    prepared = false;
                    break check;
                }
                // Reached only after the loop has saved every URL.
                prepared = true;
            } else {
                Logger.error();
                prepared = false;
            }
        }
        PushMessage2 result;
        if (prepared) {
            Logger.info();
            result = pushMessage2;
        } else {
            Logger.warn();
            ServiceInterface.reportStatus(pushMessage2.msgId, 1014, context);
            result = null;
        }
        return result;
    }

    /**
     * Returns the saved path, or an empty string when an argument is invalid, the download fails,
     * the path leaves the directory, saving fails or an IOException occurs. Only a failed download
     * is reported (1020); the other failures are just logged.
     */
    static String fetchResource(String resourceUrl, String messageId, String fileName, Context context) {
        new StringBuilder(STRINGS[0]).append(resourceUrl).toString();
        Logger.verbose();
        String savedPath = "";
        if (ConditionChecker.isValidUrl(resourceUrl) && context != null && !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(fileName)) {
            byte[] data = NetworkUtils.download(resourceUrl, 5, 5000L, 4);
            if (data != null) {
                try {
                    String messageDir = PathUtils.getMessageDir(context, messageId);
                    String filePath = messageDir + fileName;
                    if (isWithinDir(messageDir, filePath) && FileUtils.saveFile(filePath, data, context)) {
                        new StringBuilder(STRINGS[1]).append(filePath).toString();
                        Logger.verbose();
                        savedPath = filePath;
                    } else {
                        Logger.warn();
                    }
                }
                catch (IOException exception) {
                    Logger.warnException();
                }
            } else {
                ServiceInterface.reportStatusDetail(messageId, 1020, DeviceInfo.getReportInfo(context, resourceUrl), context);
            }
        }
        return savedPath;
    }

    /**
     * Unlike prepareResources, this keeps going after a failure, so every entry is tried and the
     * result is false if any one failed. Invalid arguments, such as an empty list or a bad base
     * URL, skip all downloads and return true.
     */
    static boolean fetchResourceList(ArrayList<String> fileNames, Context context, String baseUrl, String messageId, boolean useAlternateDir) {
        new StringBuilder(STRINGS[29]).append(baseUrl).toString();
        Logger.verbose();
        boolean success;
        if (ConditionChecker.isValidUrl(baseUrl) && context != null && fileNames.size() > 0 && !TextUtils.isEmpty(messageId)) {
            success = true;
            for (String fileName : fileNames) {
                String resourceUrl;
                // Entries that start with the prefix at STRINGS[28] are used as complete URLs; all
                // others are appended to baseUrl.
                if (fileName != null && !fileName.startsWith(STRINGS[28])) {
                    resourceUrl = baseUrl + fileName;
                } else {
                    resourceUrl = fileName;
                }
                byte[] data = NetworkUtils.download(resourceUrl, 5, 5000L, 4);
                if (data != null) {
                    try {
                        // A complete URL is cut down to its file name before the local path is
                        // built from it.
                        if (fileName.startsWith(STRINGS[28])) {
                            fileName = FileUtils.getFileName(fileName);
                        }
                        String targetDir;
                        // The flag chooses which of two per-message directories receives the
                        // files.
                        if (!useAlternateDir) {
                            targetDir = PathUtils.getMessageDir(context, messageId);
                        } else {
                            targetDir = PathUtils.getAlternateDir(context, messageId);
                        }
                        String filePath = targetDir + fileName;
                        if (!isWithinDir(targetDir, filePath) || !FileUtils.saveFile(filePath, data, context)) {
                            Logger.error();
                            success = false;
                            continue;
                        }
                        new StringBuilder(STRINGS[1]).append(filePath).toString();
                        Logger.verbose();
                        continue;
                    }
                    catch (IOException exception) {
                        Logger.errorException();
                        success = false;
                        continue;
                    }
                }
                // Reached only when the download returned null; a save failure has already
                // continued the loop above.
                ServiceInterface.reportStatusDetail(messageId, 1020, DeviceInfo.getReportInfo(context, resourceUrl), context);
                success = false;
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Both paths are made canonical, which resolves "..", so dir /a/m and file /a/m/../x give
     * /a/x, and that is rejected. The trailing separator stops /a/m from accepting a sibling such
     * as /a/m2/x.
     */
    private static boolean isWithinDir(String dir, String filePath) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Called by parse with the body from ConditionChecker.extractContent, only when that body is
     * non-null; the subclass decides the final result.
     */
    protected abstract boolean parseBody(Context context, JSONObject body);

    /**
     * msgId, allowDefaultTitle and hasExtra are read here but never set, so callers must set them
     * before calling. It returns false with status 996 when the resources object is malformed, or
     * when the title is empty and a default title is not allowed.
     */
    public final boolean parse(Context context, JSONObject json) {
        Logger.verbose();
        // Missing keys fall back to priority 3 and displayMode 1; the numeric flags become true
        // only when greater than zero.
        this.priority = json.optInt(STRINGS[19], 3);
        this.isPersistent = json.optInt(STRINGS[3], 0) > 0;
        this.isSilent = json.optInt(STRINGS[13], 0) > 0;
        this.builderId = json.optInt(STRINGS[11], 0);
        this.displayMode = json.optInt(STRINGS[6], 1);
        this.content = json.optString(STRINGS[9], "");
        this.title = json.optString(STRINGS[14], "");
        this.url = json.optString(STRINGS[21], "");
        this.ticker = json.optString(STRINGS[10]);
        this.urlParams = json.optString(STRINGS[26], "");
        this.imageUrl = json.optString(STRINGS[22], "");
        JSONObject options = json.optJSONObject(STRINGS[25]);
        if (options != null) {
            Logger.info();
            // These defaults apply only when the options object exists; without it the fields keep
            // their initial values (sequence -1, bucket 0, interval 0).
            this.sequence = options.optInt(STRINGS[12], -1);
            this.bucket = options.optInt(STRINGS[23], -1);
            this.frequency = options.optInt(STRINGS[16], -1);
            this.buttonLabel = options.optString(STRINGS[18]);
            this.style = options.optInt(STRINGS[20]);
            this.interval = options.optInt(STRINGS[17], Integer.MIN_VALUE);
            this.count = options.optInt(STRINGS[15], 0);
        }
        // The URL is rewritten only when urlParams is non-empty, by a regular-expression replace
        // that adds the value from ServiceInterface.getUrlParameter.
        if (!StringUtils.isEmpty(this.urlParams)) {
            this.url = this.url.replaceAll(STRINGS[4], new StringBuilder(STRINGS[24]).append(ServiceInterface.getUrlParameter(context)).toString());
        }
        JSONObject resources = json.optJSONObject(STRINGS[8]);
        if (resources != null) {
            Logger.info();
            try {
                // The whole resources object is kept as text; a missing URL array makes
                // getJSONArray throw, which ends in the 996 path below.
                this.rawJson = resources.toString();
                JSONArray urls = resources.getJSONArray(STRINGS[2]);
                int length = urls.length();
                this.resourceUrls = new LinkedList<>();
                for (int index = 0; index < length; index++) {
                    this.resourceUrls.add(urls.getString(index));
                }
                // A missing key leaves downloadable true.
                this.downloadable = resources.optInt(STRINGS[7], 1) > 0;
            }
            catch (Exception exception) {
                Logger.errorException();
                ServiceInterface.reportStatus(this.msgId, 996, context);
                return false;
            }
        }
        // An empty title fails the message unless a default title is allowed, in which case
        // PushConfig.defaultTitle is used.
        if (StringUtils.isEmpty(this.title)) {
            if (!this.allowDefaultTitle) {
                Logger.debug();
                ServiceInterface.reportStatus(this.msgId, 996, context);
                return false;
            }
            Logger.debug();
            this.title = PushConfig.defaultTitle;
        }
        JSONObject body = ConditionChecker.extractContent(context, this.msgId, json, STRINGS[5]);
        boolean parsed;
        if (body == null) {
            // With no body, the message still counts as parsed when both flags are set, and shown
            // stays unchanged.
            parsed = this.allowDefaultTitle && this.hasExtra;
        } else {
            if (this.allowDefaultTitle && this.hasExtra) {
                this.shown = true;
            }
            parsed = this.parseBody(context, body);
        }
        return parsed;
    }

    /**
     * Type 1 or 3 reads the AppDownloadTask field and type 2 reads the NotificationMessage field;
     * any other type gives "". The cast throws if the subclass does not match the type code.
     */
    public final String getDisplayText() {
        if (this.isPopupType()) {
            return ((AppDownloadTask)this).displayText;
        }
        if (!this.isNotificationType()) return "";
        return ((NotificationMessage)this).displayText;
    }

    public final String getDisplayUrl() {
        if (this.isPopupType()) {
            return ((AppDownloadTask)this).displayUrl;
        }
        if (!this.isNotificationType()) {
            // For the remaining types, the local path is exposed only once the message is marked
            // shown.
            if (!this.shown) return "";
            return this.localPath;
        }
        return ((NotificationMessage)this).displayUrl;
    }

    /**
     * Popup and notification types turn a null or empty identifier into null, while other types
     * give "", so callers must handle both; an identifier of only spaces trims to "".
     */
    public final String getTrimmedId() {
        String result;
        if (this.isPopupType()) {
            String identifier = ((AppDownloadTask)this).identifier;
            result = identifier != null && !"".equals(identifier) ? identifier.trim() : null;
        } else if (this.isNotificationType()) {
            String identifier = ((NotificationMessage)this).identifier;
            result = identifier != null && !"".equals(identifier) ? identifier.trim() : null;
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Type 3 is also a popup type, so it goes through the popup branches above.
     */
    public final boolean isFullScreenType() {
        return this.type == 3;
    }

    public final boolean isNotificationType() {
        return this.type == 2;
    }

    public final boolean isPopupType() {
        return this.type == 3 || this.type == 1;
    }

    public final boolean isShown() {
        return this.shown;
    }

    public final MessageBuilder createBuilder() {
        // The message is passed as both constructor arguments.
        return new MessageBuilder(this, this);
    }

    public abstract void download(Context context);

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * This lets callers override the shown flag that parse sets.
     */
    public final void setShown(boolean shown) {
        this.shown = shown;
    }

}
