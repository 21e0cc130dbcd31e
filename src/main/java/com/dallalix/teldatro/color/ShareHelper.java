/*
 * Shares the app through the UMeng social SDK and by SMS. The three share methods follow the same
 * order: check that the WeChat or QQ client is installed, toasting and returning if not, then
 * build a ShareAction with an image and a listener that toasts the result. They differ in the
 * content sent: the app's own promo text and download link, caller-supplied title, content and
 * link, or a bitmap alone. shareBySms hands a fixed message and download link to the system SMS
 * app.
 */
package com.dallalix.teldatro.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ServerConfig;
import com.teldatro.framework.util.KeyboardUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {

    private static final String shareSlogan = "易巡，移动督导运营专家";
    private static final String shareMessage = "我正在使用易巡APP管理门店,所有门店想看哪里点哪里，亮点和问题一键发送，更有客流热点大数据分析，真的很方便，你也来用吧！ ";
    /**
     * Built once at class load from ServerConfig's base URL, with every "service" in it replaced
     * by "mobile".
     */
    private static final String downloadUrl = ServerConfig.getInstance().getBaseUrl().replace("service", "mobile") + "download.html";
    private static final String lbxDownloadUrl = ServerConfig.getInstance().getBaseUrl().replace("service", "mobile") + "lbxdownload.html";

    public static String getDownloadUrl() {
        // 按本次构建的应用包名选择下载页
        switch ("com.dallalix.teldatro.trendy") {
            case "com.dallalix.teldatro":
                return ServerConfig.getInstance().getBaseUrl().replace("service", "mobile") + "download.html";
            case "com.dallalix.ovoparklbx":
                return ServerConfig.getInstance().getBaseUrl().replace("service", "mobile") + "lbxdownload.html";
            default:
                return ServerConfig.getInstance().getBaseUrl().replace("service", "mobile") + "download.html";

        }
    }

    /**
     * WEIXIN_CIRCLE is checked against the WEIXIN install because both use the same client. SINA,
     * SMS and any other platform skip the check and go straight to sharing.
     */
    public static void shareToPlatform(final Activity activity, SHARE_MEDIA type) {
        switch (type) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_weixin));
                    return;
                }
                break;
            case QQ:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_qq));
                    return;
                }
                break;
            case SINA:
            case SMS:
            default:

        }
        // The launcher icon is the share thumbnail, while getDownloadUrl supplies the target link.
        UMImage image = new UMImage(activity.getApplicationContext(), R.drawable.ic_launcher1);
        // Text and title are resource templates with the app name substituted through
        // String.format.
        new ShareAction(activity).setPlatform(type).withText(String.format(activity.getString(R.string.share_social_title), activity.getString(R.string.app_name))
        )
                .withTitle(String.format(activity.getString(R.string.share_social_content), activity.getString(R.string.app_name)))
                .withTargetUrl(ShareHelper.getDownloadUrl())
                .withMedia(image).setCallback(new UMShareListener() {
            // Each outcome only shows a toast on the given activity, and nothing is returned to
            // the caller.
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_success));

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_failed));

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_cancel));

            }
        }).share();
    }

    /**
     * Performs the same install checks as shareToPlatform but sends the caller's title, content
     * and link with the launcher icon.
     */
    public static void shareWebLink(final Activity activity, SHARE_MEDIA type, String title, String content, String link) {
        switch (type) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_weixin));
                    return;
                }
                break;
            case QQ:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_qq));
                    return;
                }
                break;
            case SINA:
            case SMS:
            default:

        }
        UMImage image = new UMImage(activity.getApplicationContext(), R.drawable.ic_launcher1);
        new ShareAction(activity).setPlatform(type).withText(content)
                .withTitle(title)
                .withTargetUrl(link)
                .withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_success));

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_failed));

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_cancel));

            }
        }).share();
    }

    /**
     * Sends only the bitmap as the image, with no text, title or link attached.
     */
    public static void shareBitmap(final Activity activity, SHARE_MEDIA type, Bitmap bitmap) {
        switch (type) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_weixin));
                    return;
                }
                break;
            case QQ:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    KeyboardUtils.showToast(activity, activity.getString(R.string.share_no_qq));
                    return;
                }
                break;
            case SINA:
            case SMS:
            default:


        }
        UMImage image = new UMImage(activity.getApplicationContext(), bitmap);
        new ShareAction(activity).setPlatform(type)
                .withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_success));

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_failed));

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                KeyboardUtils.showToast(activity, activity.getString(R.string.share_cancel));

            }
        }).share();
    }

    /**
     * Opens the SMS app through ACTION_VIEW with the SMS MIME type, putting the slogan-free share
     * message, two spaces and downloadUrl in sms_body. If no app handles the intent, startActivity
     * throws ActivityNotFoundException.
     */
    public static void shareBySms(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", ShareHelper.shareMessage + "  " + ShareHelper.downloadUrl);
        sendIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(sendIntent);
    }
}
