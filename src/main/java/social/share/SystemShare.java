package social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import social.ShareCallback;
import social.ShareContent;
import social.ShareStrings;
import social.bean.ShareMedia;
import social.config.PlatformConfig;
import social.media.ImageMedia;
import social.utils.DialogUtils;
import social.utils.Logger;
import social.utils.StringUtils2;

/**
 * @description 系统分享
 */
public class SystemShare extends ShareAction {
    public Activity activity;

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        // Any context that is not an Activity makes this cast throw ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public boolean doShare(ShareContent content, ShareCallback callback) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (content.media != null && content.media instanceof ImageMedia) {
            intent.setType("image/*");
            ImageMedia imageMedia = (ImageMedia) content.media;
            if (imageMedia.getFile().getPath() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, DialogUtils.getUriForFile(getContext(), imageMedia.getFile().getPath()));
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, content.subject);
        intent.putExtra(Intent.EXTRA_TEXT, content.text);

        Intent chooserIntent = Intent.createChooser(intent, ShareStrings.chooserTitle);
        // FLAG_ACTIVITY_NEW_TASK is added to the chooser intent.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // onSuccess is reported once startActivity returns, and also when the activity is null
            // or finishing and nothing is launched. It signals the launch, not that the user
            // actually shared.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(chooserIntent);
            }
            callback.onSuccess(ShareMedia.MORE);
        } catch (Exception ex) {
            // An exception thrown by startActivity or by onSuccess goes to onError. callback must
            // be non-null, because withDefaultCallback is not applied here.
            Logger.logError(StringUtils2.LogTags.tag, ex);
            callback.onError(ShareMedia.MORE, ex);
        }
        return true;
    }

    @Override
    public String getVersion() {
        // Returns the inherited name field, which stays empty unless something assigns it.
        return name;
    }
}
