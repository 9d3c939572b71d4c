/*
 * Updates game files in the update directory, reporting percent progress through an
 * UpdateCallback. It also decides whether the base version packed in the APK must first be copied
 * there. update() is the entry point: it reports start and 1%, downloads only when
 * Utils.compVersion reports a newer version, and commits the files and the new version number only
 * after every download succeeds. It always ends by reporting 100% and finish. ViewController calls
 * isClear on a background thread before any update starts.
 */
package com.dorvivia.engine;

import android.content.Context;
import android.util.Log;

import com.dorvivia.util.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class Update {
    public static final String LOG_TAG = "Update";

    public static final boolean DEBUG = config.DEBUG;

    public static int updated = 0;
    private Context mContext = null;
    private ArrayList<String> updateFiles = new ArrayList<String>();

    public UpdateCallback mCallback = null;

    public Update(Context ctx, UpdateCallback callback) {
        mContext = ctx;
        mCallback = callback;

        // Reads the local version from the update directory as soon as the object is built.
        Utils.getLocalVersion(config.ROOT_UPDATE + "ver.dat");
    }

    public boolean update() {
        boolean updateResult = false;

        mCallback.onUpdateStart();

        mCallback.onUpdate(1);

        // updateToNext runs only when compVersion is true, and the three commit steps follow only
        // when all downloads succeeded.
        if (Utils.compVersion(mContext) && updateToNext()) {
            Utils.cutTempToBuild(mContext);
            Utils.updateVersionFile(mContext, config.ROOT_UPDATE
                    + "ver.dat", DroidGame.serverVer);
            Utils.updateJsInfomation(mContext);
            
            updateResult = true;
        }

        // Reached on both success and failure, so the callback always sees 100% and finish.
        mCallback.onUpdate(100);

        mCallback.onUpdateFinish();

        return updateResult;
    }

    /** 
     * <p>判断是否需要把APK中的基础版本复制到更新目录</p>
     * <ul>
     * <li>本地版本文件不存在时需要复制</li>
     * <li>APK中的版本号比本地版本号大时需要复制</li>
     * </ul>
     */
    public boolean isClear(String pathLocalVer) {
        // Returns true when the local version file is missing; otherwise it compares the first
        // comma field of the APK's build/ver.dat with DroidGame.localVer, so "12,..." against a
        // local 10 returns true.
        boolean needCopy = false;

        File file = new File(pathLocalVer);
        if (file.exists()) {
            Utils.getLocalVersion(pathLocalVer);

            // If the asset cannot be read or parsed, apkVer stays 0 and no copy is made unless the
            // local version is negative.
            int apkVer = 0;
            try {
                // 读取assets下本地版本号
                InputStream is = mContext.getResources().getAssets()
                        .open("build/ver.dat");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    baos.write(ch);
                }
                byte[] buff = baos.toByteArray();
                baos.close();
                is.close();
                // Only the first comma-separated field is the version number.
                apkVer = Integer.parseInt(
                        new String(buff, "UTF-8").split(",")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (apkVer > DroidGame.localVer) {
                needCopy = true;
            }
        } else {
            needCopy = true;
        }

        return needCopy;
    }

    /**
     * Downloads every listed file in map order and stops at the first failure, reporting progress
     * after each success.
     */
    public boolean updateToNext() {
        boolean updateResult = false;

        // 获取需要下载的文件列表
        Map<URL, File> fileList = Utils.getMD5FileList(mContext);
        int length = fileList.size();
        int cur = 0;
        for (Map.Entry<URL, File> entry : fileList.entrySet()) {

            updateResult = Utils.downloadFile(entry.getKey(), entry.getValue(),
                    false);

            if (!updateResult) {
                Log.e(LOG_TAG, "Fail to update to Version.");
                break;
            } else {
                if (DEBUG) {
                    Log.i(LOG_TAG, "Success to update to Version , update file : "
                            + entry.getValue().getName());
                }
            }

            cur++;
            // Percent of files done, using integer division and raised to 1 when it rounds to 0:
            // three files give 33, 66, 100, and with 300 files the first gives 1.
            int i = (cur * 100 / length == 0) ? 1 : (cur * 100 / length);
            mCallback.onUpdate(i);
        }

        // The loop stops at the first failure, so a true result here means every file downloaded
        // and the stage is saved.
        if (updateResult) {
            Utils.saveStage();
        }

        // An empty list counts as success but skips saveStage, because updateResult was still
        // false at that check.
        if (length == 0)
            updateResult = true;

        return updateResult;
    }

    public void clearUpdateFiles() {
        updateFiles.clear();
    }

    /**
     * 了解更新过程中的状态
     */
    public interface UpdateCallback {
        /**
         * onUpdate receives percentages from 1 to 100, with onUpdateStart first and onUpdateFinish
         * last.
         */
        public void onUpdateStart();

        public void onUpdate(int percentage);

        public void onUpdateFinish();
    }
}
