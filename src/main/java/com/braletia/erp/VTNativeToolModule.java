/*
 * A React Native bridge module that gives JavaScript helpers for images, APK install, ID-card
 * capture, app settings and launcher badges. The image helpers write JPEGs under FILE_PATH with
 * random names and pass the directory and file name to the success callback. Three flows start
 * another activity and finish in onActivityResult: install-permission settings (request 10086,
 * apkPath field), the ID-card camera (cameraType field, with the result emitted as device events)
 * and the image editor (request 10087, with the succCallback and editImageSavePath fields). Each
 * of those fields holds only the latest request, so a second call before the first result returns
 * replaces it.
 */
package com.braletia.erp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wildma.idcardcamera.camera.CameraActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;
import me.leolin.shortcutbadger.ShortcutBadger;

public class VTNativeToolModule extends ReactContextBaseJavaModule implements ActivityEventListener{
   /**
    * Computed once when the class loads, from the external storage root; every generated JPEG is
    * written to this directory.
    */
   public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/pics";
   /**
    * Starts as "" so that handleImage's equals calls never see null; a camera result that arrives
    * before any openCamera call emits nothing.
    */
   private String cameraType = "";
   private String apkPath;
   private Callback succCallback;

   public VTNativeToolModule(ReactApplicationContext reactContext) {
       super(reactContext);
       // Registering here is what routes the results of startActivityForResult calls made on the
       // current activity into onActivityResult below.
       reactContext.addActivityEventListener(this);
   }

   private static String generateFileName() {
       // A random UUID name means repeated calls never overwrite earlier output files.
       return UUID.randomUUID().toString() + ".jpg";
   }

   @Override
   public String getName() {
       // JavaScript reaches this module under this name through NativeModules.
       return "VTNativeToolModule";
   }

   //视频中保存图片
   @ReactMethod
   public void getImageWithVideo(String videoPath, Callback succCallback, Callback errorCallback){
       MediaMetadataRetriever media = new MediaMetadataRetriever();
       try {
           // A bad path or source throws IllegalArgumentException, which the outer catch turns
           // into the "error" callback.
           media.setDataSource(videoPath, new HashMap());
           Bitmap bitmap = media.getFrameAtTime();
           try {
               String fileName = generateFileName();
               File file = new File(FILE_PATH, fileName);
               File parentFile = file.getParentFile();
               // The directory tree is created on first use; if creating it fails, the
               // FileOutputStream below throws and the inner catch reports "error".
               if (!parentFile.exists()) {
                   parentFile.mkdirs();
               }
               FileOutputStream out = new FileOutputStream(file);
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
               out.close();
               // The directory and the file name are passed separately; the caller joins them to
               // get the full path.
               succCallback.invoke(FILE_PATH, fileName);
           }catch (Exception e){
               e.printStackTrace();
               errorCallback.invoke("error");
           }
       } catch(IllegalArgumentException e) {
           e.printStackTrace();
           errorCallback.invoke("error");
       } finally {
           // Runs on success and on both failure paths, so the retriever is always released.
           media.release();
       }
   }

   @ReactMethod
   public void imageSynthesis(ReadableMap data, Callback succCallback, Callback errorCallback) throws FileNotFoundException {
       try{
           //二维码图
           String qrcode = data.getString("qrcode");
           //背景图
           String bgImage = data.getString("bgImage");
           //生成bitmap
           FileInputStream qrcodeIn = new FileInputStream(qrcode);
           // If the file cannot be decoded, decodeStream returns null, and the getWidth call below
           // then throws into the outer catch.
           Bitmap qrcode_bitmap = BitmapFactory.decodeStream(qrcodeIn);
           qrcodeIn.close();
           // A bundled backing tile, later stretched to the QR code's size and drawn beneath it.
           Bitmap qrcodebg_bitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.qrcodebg);
           FileInputStream bgImageIn = new FileInputStream(bgImage);
           Bitmap bg_bitmap = BitmapFactory.decodeStream(bgImageIn);
           bgImageIn.close();
           //获取背景图宽高
           int bgWidth = bg_bitmap.getWidth();
           int bgHeight = bg_bitmap.getHeight();
           //获取二维码宽高
           int qrcodeWidth = qrcode_bitmap.getWidth();
           int qrcodeHeight = qrcode_bitmap.getHeight();
           //合成新图
           Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
           // The QR side is 30% of the background's shorter edge, truncated: for a 1080x1920
           // background, size = (int)(1080 * 0.3) = 324.
           float size = 0;
           //缩放后二维码边长
           if(bgWidth > bgHeight){
               size = (int)(bgHeight * 0.3);
           }else{
               size = (int)(bgWidth * 0.3);
           }
           Matrix matrix = new Matrix();
           // Separate x and y factors force the QR code to a size-by-size square; a 200x200 code
           // gets 324/200 = 1.62 on both axes.
           matrix.postScale(size / qrcodeWidth, size / qrcodeHeight);
           //缩放二维码图
           qrcode_bitmap = Bitmap.createBitmap(
                   qrcode_bitmap, 0, 0, qrcodeWidth, qrcodeHeight, matrix, false);
           // The dimensions are read back from the scaled bitmap rather than reused from size,
           // because createBitmap rounds the scaled size.
           int qrcodeBitmapWidth = qrcode_bitmap.getWidth();
           int qrcodeBitmapHeight = qrcode_bitmap.getHeight();
           qrcodebg_bitmap = Bitmap.createScaledBitmap(
                   qrcodebg_bitmap, qrcodeBitmapWidth, qrcodeBitmapHeight, false);
           //初始化canvas画布
           Canvas cv = new Canvas(newBitmap);
           //先把背景画上去
           cv.drawBitmap(bg_bitmap,0, 0, null);
           //后把二维码画上去
           cv.drawBitmap(qrcodebg_bitmap,bgWidth - qrcodeBitmapWidth - 10, bgHeight - qrcodeBitmapHeight - 10,null);
           // Drawn after the backing tile at the same top-left, 10 px in from the bottom-right
           // corner, so the code sits on top; for 1080x1920 with 324, that corner is (746, 1586).
           cv.drawBitmap(qrcode_bitmap, bgWidth - qrcodeBitmapWidth - 10, bgHeight - qrcodeBitmapHeight - 10, null);
           cv.save(cv.ALL_SAVE_FLAG);
           cv.restore();
           //生成图片
           String fileName = generateFileName();
           try {
               File file = new File(FILE_PATH, fileName);
               File parentFile = file.getParentFile();
               if (!parentFile.exists()) {
                   parentFile.mkdirs();
               }
               FileOutputStream out = new FileOutputStream(file);
               newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
               out.close();
               succCallback.invoke(FILE_PATH, fileName);
           }catch (Exception e){
               e.printStackTrace();
               errorCallback.invoke("error");
           }
       }catch (Exception e){
           e.printStackTrace();
           errorCallback.invoke("error");
       }
   }

   @ReactMethod
   public void installApkFile(String apkPath) {
       final Context context = getReactApplicationContext();
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
           if (hasInstallPermission) {
               installApk(apkPath);
           } else {
               startInstallPermissionSettingActivity(apkPath);
           }
       } else {
           installApk(apkPath);
       }
   }

   @RequiresApi(api = Build.VERSION_CODES.O)
   private void startInstallPermissionSettingActivity(String filePath) {
       // Must equal the value that onActivityResult checks to resume the install.
       final int requestCode = 10086;
       Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
       Activity activity = getCurrentActivity();
       intent.putExtra("apkPath", filePath);
       // onActivityResult reads this field; the extra only travels with the settings intent.
       apkPath = filePath;
       activity.startActivityForResult(intent, requestCode);
   }

   private void installApk(String apkPath) {
       File apkFile = new File(apkPath);
       Intent intent = new Intent(Intent.ACTION_VIEW);
       // NEW_TASK is required because the activity is started from the application context rather
       // than from an activity.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       Context context = getReactApplicationContext();
       Uri uri;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0及以上
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           uri = MyFileProvider.getUriForFile(context, "com.braletia.erp.demo.fileprovider", apkFile);
           intent.setDataAndType(uri, "application/vnd.android.package-archive");
       } else {
           intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
       }
       context.startActivity(intent);
   }

   @ReactMethod
    public void openCamera(String type){
        // Kept so handleImage knows which event to emit when the camera result returns.
        cameraType = type;
        Activity activity = getCurrentActivity();
        if(type.equals("idcard_front")){
            CameraActivity.toCameraActivity (activity, 1);//身份证正面
        }else if(type.equals("idcard_back")){
            CameraActivity.toCameraActivity (activity, 2);//身份证反面
        }
   }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // The camera library's own request and result codes mark a finished capture; a cancelled
        // capture falls through and emits nothing.
        if(requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE){
            String imagePath = CameraActivity.getImagePath(data);
            //可以根据该imagePath，获取该图片的bitmap再进行有关操作
            handleImage (imagePath);
        }else if(requestCode == 10086){
            // Second half of startInstallPermissionSettingActivity. The settings screen returns no
            // data, so it installs the path kept there.
            installApk(apkPath);
         }else if (requestCode == 10087){
            // Only a successful edit calls back; on cancel, neither callback is invoked. A missing
            // width or height extra reaches JS as 0.
            if(resultCode == Activity.RESULT_OK) {
                int width = data.getIntExtra("width",0);
                int height = data.getIntExtra("height",0);
                // The path is the one stored by openImageEdit, where the editor was told to save.
                this.succCallback.invoke(editImageSavePath, width, height);//裁剪成功返回
            }
        }
    }

    /**
     * The event name follows the type stored by openCamera, so JS listens for a separate event for
     * each side.
     */
    private void handleImage(String imagePath){
        if(cameraType.equals("idcard_front")){
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("imageDidFinish_idCardFront", imagePath);
        }else if(cameraType.equals("idcard_back")) {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("imageDidFinish_idCardBack", imagePath);
        }
    }

    @ReactMethod
    public void openAppSetting(Callback succCallback){
        Activity activity = getCurrentActivity();
        // Without a foreground activity, the settings screen cannot be launched, so "error" is
        // reported at once.
        if(activity == null){
            succCallback.invoke("error");
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            succCallback.invoke("success");
        } catch (Exception e) {
            // The one callback carries "success", "error" or an exception message, so JS must
            // compare the value with "success".
            succCallback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public void setIconBadge(int num){
        //处理图标角标
        try{
            // On this manufacturer, the count is sent as a launcher broadcast naming the package
            // and its launch activity class; other devices go through ShortcutBadger.
            if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("packageName", getReactApplicationContext().getPackageName());
                intent.putExtra("className", getReactApplicationContext().getPackageManager().getLaunchIntentForPackage(getReactApplicationContext().getPackageName())
                        .getComponent().getClassName());
                intent.putExtra("notificationNum", num);
                getReactApplicationContext().sendBroadcast(intent);
            }else {
                ShortcutBadger.applyCount(getReactApplicationContext(), num);
            }
        }catch (Exception e){

        }
    }

    private String editImageSavePath;
    @ReactMethod
    public void openImageEdit(String imagePath, String imageName, Callback succCallback, Callback errorCallback){
       try{
            this.succCallback = succCallback;
            // The editor saves to FILE_PATH/imageName; onActivityResult later returns this same
            // path, so an existing file of that name is replaced.
            this.editImageSavePath = new File(FILE_PATH, imageName).getPath();
            Uri uri = Uri.parse (imagePath) ;
            Intent intent = new Intent(getReactApplicationContext(), IMGEditActivity.class);
            intent.putExtra("IMAGE_URI", uri);
            intent.putExtra("IMAGE_SAVE_PATH", editImageSavePath);
            // A null current activity throws here, and the catch reports "error".
            getCurrentActivity().startActivityForResult(intent, 10087);
       }catch (Exception e){
           errorCallback.invoke("error");
       }
    }
}
