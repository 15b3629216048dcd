/*
 * Opens the camera on resume and shows its preview on the layout's SurfaceView, then hands each
 * preview frame to a ZXing QR reader. The first frame that decodes opens UserInfoActivity with the
 * decoded text as the "jid" extra and closes this screen. The camera and the surface can become
 * ready in either order, so onResume and surfaceCreated each start the preview only when the other
 * is already there. onPause releases the camera.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrotra.yiim.sdk.api.YiXmppResult;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧识别二维码（名片上的jid），打开该用户的资料
 */
public class MipcaActivityCapture extends CustomTitleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder mHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed, so onResume knows whether it can start the
     * preview itself.
     */
    private boolean hasSurface;
    private Camera mCamera;
    /**
     * Read once after opening; onPreviewFrame takes every frame to have exactly this width and
     * height.
     */
    private Camera.Size mSize;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_capture);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("扫一扫");
    }

    @Override
    protected void initViews() {
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
        mHolder.addCallback(this);
    }

    @Override
    protected void uninstallListeners() {
        mHolder.removeCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, and the
            // catch then leaves mCamera null so surfaceCreated and onPause skip it.
            mCamera = Camera.open();
            mSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {
            mCamera = null;
            showToast("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared and the preview stopped before release, and the field is
            // nulled so a later surfaceCreated or onPause does nothing with the old camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String jid;
        try {
            // The frame is read as planar YUV whose first width*height bytes are the luminance;
            // the crop is the whole frame with no mirroring.
            jid = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, mSize.width, mSize.height, 0, 0, mSize.width, mSize.height, false)))).getText();
        } catch (Exception e) {
            return; // 这一帧没有可识别的二维码，等下一帧
        }
        // Unregistering the callback first keeps later frames from opening the profile again
        // before finish takes effect.
        camera.setPreviewCallback(null);
        startActivity(new Intent(this, UserInfoActivity.class).putExtra("jid", jid));
        finish();
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    public void handleMessage_(Message msg) {
    }
}
