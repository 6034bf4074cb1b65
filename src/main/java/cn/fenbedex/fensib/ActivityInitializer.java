/*
 * Runs app-wide startup from an activity. It sets up the core library with the package name, the
 * shared-preferences provider and the debug flag, then the lib SDK, resources and logging. Next it
 * resumes pending media uploads and initializes the push SDK with its service and intent service.
 * Last, it initializes the client registry.
 */
package cn.fenbedex.fensib;

import android.app.Activity;

import cn.fenbedex.corelib.core.CoreInitializer;
import cn.fenbedex.corelib.core.LibInitializer;
import cn.fenbedex.fensib.third_part.getui.GIntentService;
import cn.fenbedex.fensib.third_part.getui.GPushService;

import com.igexin.sdk.PushManager;

import unnamed.ClientRegistry;
import cn.fenbedex.corelib.core.Logger;
import unnamed.MediaUploader;
import unnamed.ResourceManager;

public class ActivityInitializer {

    public static void initSdk(Activity activity, boolean isDebug) {
        //初始化core
        CoreInitializer.init(activity.getPackageName(), activity, SpProvider.getSpProvider(), null, isDebug);

        //lib sdk 初始化
        LibInitializer.init(activity);

        ResourceManager.getInstance().init(activity.getResources());

        //初始化debug模式
        Logger.setDebug(isDebug);

        MediaUploader.getInstance().resumeUploads();

        //init gt sdk
        PushManager.getInstance().initialize(activity.getApplication(), GPushService.class);
        // The intent service is registered on the same Application instance that was passed to
        // initialize on the line above.
        PushManager.getInstance().registerPushIntentService(activity.getApplication(), GIntentService.class);

        ClientRegistry.init();
    }

}
