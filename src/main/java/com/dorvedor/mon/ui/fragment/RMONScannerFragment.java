/*
 * Shows a live camera preview that decodes QR codes only and hands the first decoded text to the
 * host activity, which can also be sent to manual input. onCreateView maps the views, resets the
 * scan latch and builds the camera PermissionHandler. onViewCreated posts updateUI so it runs
 * after layout. Each onResume rebuilds the decoder, resumes the camera and checks the permission,
 * and onPause stops the camera. The static scanSuccess latch lets only one result through until
 * showAuthenticationError re-arms it.
 */
package com.dorvedor.mon.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.handler.PermissionHandler;
import com.dorvedor.mon.ui.listener.RequiresOpenSettings;
import com.dorvedor.mon.ui.view.RMONBarCodeFrameView;
import com.dorvedor.mon.ui.view.RMONBarCodeView;

import java.util.EnumSet;
import java.util.List;

public class RMONScannerFragment extends Fragment implements View.OnClickListener, PermissionHandler.RequestPermissionsListener {

    /**
     * Set only when the host context implements the interface and cleared on detach, so every call
     * on it is null-checked.
     */
    private OnFragmentInteractionListener listener;
    private PermissionHandler permissionHandler;
    private TextView scanErrorView;

    public interface OnFragmentInteractionListener {
        void onClickManualInput();
        void onScanSuccessful(String data);
    }

    private CompoundBarcodeView compoundBarcodeView;
    private BeepManager beep;
    /**
     * Static, so one latch is shared by every instance of this fragment. It is false while
     * scanning is open and true once a result has been delivered.
     */
    private static boolean scanSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_scan, container, false);
        // Re-opens the latch for each newly created view, so a fresh screen accepts a scan even if
        // an earlier one was latched.
        scanSuccess = false;
        mapGUI(v);
        // The host activity must implement RequiresOpenSettings, or this cast throws
        // ClassCastException.
        permissionHandler = new PermissionHandler(this, this, (RequiresOpenSettings) getActivity());
        return v;
    }

    private void mapGUI(View v) {
        compoundBarcodeView = (CompoundBarcodeView) v.findViewById(R.id.zxing_barcode_scanner);
        scanErrorView = (TextView) v.findViewById(R.id.scan_status_view);
        v.findViewById(R.id.qr_scan_manual_key_layout).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred with post so updateUI runs after layout, when the text views report their
        // measured width and height instead of zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    private void initializeScanner() {
        beep = new BeepManager(getActivity());

        // Only QR_CODE is added, so other barcode types are never decoded.
        EnumSet<BarcodeFormat> formatsQr= EnumSet.noneOf(BarcodeFormat.class);
        formatsQr.add(BarcodeFormat.QR_CODE);
        DecoderFactory factoryMax = new DefaultDecoderFactory(formatsQr, null,null, 0);

        compoundBarcodeView.getBarcodeView().setDecoderFactory(factoryMax);
        // Continuous decoding calls the callback for every frame that decodes, so the scanSuccess
        // latch is what limits delivery to one result.
        compoundBarcodeView.decodeContinuous(callback);
        compoundBarcodeView.resume();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the beep manager and decoder factory are rebuilt each time and
        // the camera restarts after onPause.
        initializeScanner();
        // Request code 1 identifies this request. The result comes back through
        // onRequestPermissionsResult, which forwards it to the handler.
        permissionHandler.checkPermission(Manifest.permission.CAMERA, 1,
                "com.dorvedor.mon.app.preferences.camera_permission_never_ask", R.string.qr_camera_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String permission) {
    }

    @Override
    public void onPermissionDenied(String permission) {
        if (listener!=null) {
            listener.onClickManualInput();
        }
    }

    //Calculates the position of the texts and framing rectangle
    private void updateUI(){
        RMONBarCodeView barcodeScanner = (RMONBarCodeView) getActivity().findViewById(R.id.zxing_barcode_surface);
        RMONBarCodeFrameView frameView = (RMONBarCodeFrameView) getActivity().findViewById(R.id.zxing_barcode_frame);

        // Both text positions hang off the frame top. With top 400, text height 60, margin_big 32
        // and frame size 600 (px), text one sits at 400-60-32=308 and text two at 400+600+32=1032.
        int framingRectangleTopPos = barcodeScanner.getBarcodeViewTop();

        TextView textViewOne = (TextView) getActivity().findViewById(R.id.qr_scan_textView_one);
        TextView textViewTwo = (TextView) getActivity().findViewById(R.id.qr_scan_textView_two);

        // getDimension returns pixels as a float, and the int cast drops any fraction.
        int textOnetopPosition = framingRectangleTopPos - textViewOne.getHeight() -(int) getResources().getDimension(R.dimen.margin_big);
        int textTwotopPosition = (framingRectangleTopPos + (int) getResources().getDimension(R.dimen.qr_scanner_frame_size)) + (int) getResources().getDimension(R.dimen.margin_big);

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();


        // Centers horizontally: with a 1080 screen and a 500-wide text, the left margin is
        // (1080-500)/2=290.
        int textOneLeftPosition = (screenWidth - textViewOne.getWidth()) / 2;
        RelativeLayout.LayoutParams relativeParamsOne = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParamsOne.setMargins(textOneLeftPosition, textOnetopPosition, 0, 0);
        textViewOne.setLayoutParams(relativeParamsOne);

        int textTwoleftPosition = (screenWidth - textViewTwo.getWidth()) / 2;
        RelativeLayout.LayoutParams relativeParamsTwo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParamsTwo.setMargins(textTwoleftPosition, textTwotopPosition, 0, 0);
        textViewTwo.setLayoutParams(relativeParamsTwo);

        // Copies the scanner's framing rectangle to the overlay view, so the frame is drawn where
        // the scanner reports it.
        frameView.setFramingRect(barcodeScanner.getFramingRect());

        // Texts are made visible only after their final margins are set.
        textViewOne.setVisibility(View.VISIBLE);
        textViewTwo.setVisibility(View.VISIBLE);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // The beep plays before the latch check, so it sounds for any result the callback
            // receives, accepted or not.
            beep.playBeepSoundAndVibrate();
            if (result.getText() != null && !scanSuccess) {

                //Stop the barcodeView so that it will only return one result
                    compoundBarcodeView.pause();

                    // Set before notifying the listener, so a result arriving during the callback
                    // is already rejected.
                    scanSuccess = true;
                if (listener != null) {
                    listener.onScanSuccessful(result.getText());
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            //Do nothing
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with initializeScanner in onResume, which resumes the camera again.
        compoundBarcodeView.pause();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;

        if (v.getId() == R.id.qr_scan_manual_key_layout){
            listener.onClickManualInput();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Shows the error for 2500 ms, then re-arms the latch so the next QR code is accepted. The
     * camera is resumed only while the fragment is resumed; otherwise onResume resumes it.
     */
    public void showAuthenticationError() {
        scanErrorView.setVisibility(View.VISIBLE);
        // Posted on the main looper, so the delayed view changes run on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    compoundBarcodeView.resume();
                }
                scanSuccess = false;
                scanErrorView.setVisibility(View.INVISIBLE);
            }
        }, 2500L);
    }
}
