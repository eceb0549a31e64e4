/*
 * Shows the signed-in user's photo, name, email and verification status, and lets a declined user
 * take or pick a new photo that is compressed and uploaded. A photo request flows from the change
 * link through PhotoChoiceDialog, a permission check, the camera or gallery activity and
 * onActivityResult into onPhotoChosen. onPhotoChosen compresses the file and calls uploadPhoto,
 * whose response lands in handleUploadResponse. Status changes reach the fragment through
 * MainActivity's verified callback, registered only while the fragment is started. The pending
 * camera file path is kept across recreation through the saved instance state.
 */
package com.norbeto.android.hirustar.voting;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.MainActivity;
import com.norbeto.android.hirustar.photochoice.PhotoChoiceDialog;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.FilePathResolver;
import com.norbeto.android.hirustar.utils.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AccountStatusFragment extends Fragment implements View.OnClickListener,
    PhotoChoiceDialog.PhotoChoiceListener, MainActivity.VerifiedCallback{

    /**
     * Set by a cast in onCreateView, so the host activity must be a MainActivity.
     */
    private MainActivity mainActivity;
    private App app;
    private AppPreferences session;
    private CircleImageView photoView;
    private TextView nameView, emailView, statusView, changeView, goView;
    /**
     * photoPath is the camera target file awaiting a result; compressedPhotoPath is the last
     * compressed image, which uploadPhoto reads instead of taking a parameter.
     */
    private String photoPath = "", compressedPhotoPath = "";
    private LinearLayout changePicLayout;
    /**
     * Shown just before an upload starts and dismissed when its response arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Runs when the upload request completes. The loading dialog is dismissed first, so it closes
     * on success, API error or exception alike. A successful response asks App to verify the user,
     * and any other response is shown as an API error.
     */
    private void handleUploadResponse(ApiResponse response){

        if (loadingDialog!= null){
            loadingDialog.dismiss();
        }

        try{
            if (response.isSuccessful()){
                app.verifyUser();
            }else {
                DialogHelper.showApiError(getActivity(), response);
            }
        }catch (Exception e){
            e.printStackTrace();
            DialogHelper.showExceptionError(getActivity(), e);
        }

    }

    /**
     * Compresses, previews and uploads the chosen image. A file that does not exist is skipped
     * without a message, and any failure in compression or upload is only logged.
     */
    private void onPhotoChosen(File file){
        try {
            if (file.exists()){
                // Scales the image to fit within 800 by 800 and writes it as a quality 75 JPEG in
                // a compressed folder under the external cache, leaving the captured or gallery
                // file untouched.
                Compressor compressor =
                        new Compressor(getActivity())
                                .setMaxWidth(800)
                                .setMaxHeight(800)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(
                                        new File(getActivity().getExternalCacheDir(), "compressed").getAbsolutePath()
                                );
                file = compressor.compressToFile(file);
                compressedPhotoPath = file.getAbsolutePath();

                try{
                    // ImageLoader takes a URI string, hence the file scheme prefix; a failed
                    // preview is logged and does not stop the upload.
                    ImageLoader.getInstance().displayImage(
                            "file://" + file.getAbsolutePath(),
                            photoView
                    );
                }catch (Exception e){
                    e.printStackTrace();
                }

                // uploadPhoto reads compressedPhotoPath, so that field must be set before this
                // call.
                uploadPhoto();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps app.verifiedStatus to the status text and controls. Verified shows the go link, or
     * routes onward at once if go was already recorded as pressed. Declined shows red text and the
     * change-photo area. Any other value is treated as pending.
     */
    private void updateStatus(){

        if(app.verifiedStatus.equalsIgnoreCase("verified")){
            if (session.getGoButtonPressed()){
                // Once go is recorded as pressed, the approved screen is skipped and MainActivity
                // decides where to go.
                mainActivity.routeByVerification();
            }else {
                statusView.setText(R.string.account_approved);
                statusView.setTextColor(
                        ContextCompat.getColor(
                                getActivity(),
                                R.color.greenTextColor
                        )
                );
                changePicLayout.setVisibility(View.GONE);
                goView.setVisibility(View.VISIBLE);
            }
        }else {
            if(app.verifiedStatus.equalsIgnoreCase("declined")){
                statusView.setText(R.string.not_approved);
                statusView.setTextColor(
                        ContextCompat.getColor(
                                getActivity(),
                                R.color.redTextColor
                        )
                );

                changePicLayout.setVisibility(View.VISIBLE);
            }else {
                statusView.setText(R.string.approval_pending);
                statusView.setTextColor(
                        ContextCompat.getColor(
                                getActivity(),
                                R.color.goldTextColor
                        )
                );

                changePicLayout.setVisibility(View.GONE);
            }
            // Only a verified user sees the go link.
            goView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 21 pairs this with onRequestPermissionsResult, which calls launchCamera when
     * the request is granted.
     */
    private void requestCameraAccess(){
        if(
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ){
            launchCamera();
        }else {
            // Both permissions are requested together because the camera writes its capture into a
            // file created by this app.
            requestPermissions(
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    21
            );
        }
    }

    /**
     * Request code 22 pairs this with the gallery branch of onRequestPermissionsResult.
     */
    private void requestGalleryAccess(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    22
            );
        }else {
            openGallery();
        }
    }

    /**
     * Permissions are checked again because this also runs from onRequestPermissionsResult, which
     * inspects only the first grant result. For example, camera granted but storage denied ends
     * here with the permission denied error.
     */
    private void launchCamera(){
        if(
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ){
            try{
                Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A timestamped temp file in the app's pictures directory receives the full-size
                // capture.
                File photoFile = File.createTempFile(
                        "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_",
                        ".jpg",
                        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                );

                // Stored before the camera starts so that onActivityResult and onSaveInstanceState
                // can find the file the camera writes.
                photoPath = photoFile.getAbsolutePath();

                // The authority must match the FileProvider declared for this package, or
                // getUriForFile throws and the camera error dialog appears.
                Uri photoURI = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".provider",
                        photoFile
                );
                photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                photoPickerIntent.putExtra("return-data", false);

                // On these versions the grant flags apply to the intent's data and ClipData, not
                // to the output extra, so the URI is also placed in ClipData to let the camera app
                // write it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    photoPickerIntent.setClipData(ClipData.newRawUri("",photoURI));
                    photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }


                // Result code 31 is handled in onActivityResult.
                startActivityForResult(photoPickerIntent, 31);
            }catch (Exception e){
                e.printStackTrace();
                DialogHelper.showError(
                        getActivity(),
                        getString(R.string.unable_to_start_camera_application)
                );
            }
        }else {
            DialogHelper.showError(getActivity(), getString(R.string.permission_denied));
        }
    }

    /**
     * Result code 32 is handled in onActivityResult, which resolves the returned content URI to a
     * file path.
     */
    private void openGallery(){
        if (
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ){
            DialogHelper.showError(getActivity(), getString(R.string.permission_denied));
        }else {
            Intent galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(
                    galleryIntent,
                    32
            );
        }
    }

    /**
     * Uploads the file at compressedPhotoPath as the multipart photo field. A missing file shows
     * the profile picture required error, and a file whose type is not an image sends nothing.
     */
    private void uploadPhoto(){
        try {
            File file = new File(compressedPhotoPath);

            if(file.exists()){
                String fileName = file.getName();
                // The extension is the text after the last dot. For example, abc.jpg splits into
                // abc and jpg, and jpg maps to image/jpeg; a name with no dot yields the whole
                // name.
                String[] splitParts = fileName.split("\\.");
                String extension = splitParts[splitParts.length-1];
                String mime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension);
                // The compressed file is always a JPEG, so a name with no known extension is sent as one.
                if(mime == null){
                    mime = "image/jpeg";
                }

                if(mime.toLowerCase(Locale.getDefault()).contains("image")){

                    // A millisecond timestamp prefix gives each upload a distinct name, for
                    // example 1700000000000_abc.jpg.
                    fileName = System.currentTimeMillis() + "_" + file.getName();
                    MediaType mediaType = MediaType.parse(mime);
                    MultipartBody.Builder bodyBuilder =
                            new MultipartBody.Builder();
                    bodyBuilder.setType(MultipartBody.FORM);
                    bodyBuilder.addFormDataPart(
                            "photo",
                            fileName,
                            RequestBody.create(mediaType, file)
                    );

                    ApiRequest apiRequest =
                            new ApiRequest("https://backend.example/api/v1/users/uploadPhoto",
                                    ApiRequest.HttpMethod.POST);

                    apiRequest.setBody(bodyBuilder.build());

                    apiRequest.setTimeout(300);

                    HttpTask task = new HttpTask(
                            getActivity(),
                            apiRequest,
                            new ResponseCallback() {
                                @Override
                                public void onResponse(ApiResponse response) {
                                    handleUploadResponse(response);
                                }
                            }
                    );

                    // The dialog is shown before execute so it stays up while the request runs;
                    // handleUploadResponse closes it.
                    loadingDialog.show();
                    task.execute();

                }
            }else {
                DialogHelper.showError(
                        getActivity(),
                        getString(R.string.profile_picture_required)
                );
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restarts MainActivity as the only activity in a new task and finishes the current host, so
     * back does not return to this screen.
     */
    private void openMenu(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * MainActivity calls this only while this fragment is registered, which is between onStart and
     * onStop.
     */
    @Override
    public void onUserVerified() {
        updateStatus();
    }

    /**
     * Sources other than camera or gallery, compared ignoring case, are ignored.
     */
    @Override
    public void onPhotoSourceChosen(String source) {
        if (source.equalsIgnoreCase("camera")){
            requestCameraAccess();
        }else if (source.equalsIgnoreCase("gallery")) {
            requestGalleryAccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both request codes, results other than RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        //Take photo
        if (requestCode == 31){
            if (resultCode == Activity.RESULT_OK){

                File file = new File(photoPath);
                onPhotoChosen(file);
                // Used once: a later recreation must not upload this capture again.
                photoPath = "";

            }
        }

        //Choose photo from Gallery
        if (requestCode == 32){
            if (resultCode == Activity.RESULT_OK){
                // Any failure while resolving the returned URI, including a missing data intent,
                // shows the unable to open file error; onPhotoChosen catches its own errors.
                try{
                    String path = FilePathResolver
                            .getPath(
                                    getActivity(),
                                    data.getData()
                            );
                    File file = new File(path);
                    onPhotoChosen(file);
                }catch (Exception e){
                    DialogHelper
                            .showError(
                                    getActivity(),
                                    getString(R.string.unable_to_open_file)
                            );
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity against the fields bound in onCreateView.
        if (v == changeView){
            // The dialog reports the chosen source back through onPhotoSourceChosen.
            PhotoChoiceDialog photoChoiceDialog = new PhotoChoiceDialog();
            photoChoiceDialog.setListener(this);
            photoChoiceDialog.show(getChildFragmentManager(), "PhotoChoiceDialogFragment");
        }

        if(v == goView){
            openMenu();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // app, mainActivity, loadingDialog and session are set here and used by every later
        // callback, including onStart.
        app = (App) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        loadingDialog = new LoadingDialog(getActivity());

        session = new AppPreferences(getActivity());

        View layout = inflater.inflate(R.layout.fragment_account_status, container, false);

        // Opens the web page in another app; any failure, such as no app able to handle the link,
        // is ignored.
        layout.findViewById(R.id.ivRisingStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.talentshow.example"));
                    startActivity(i);
                }catch (Exception e){

                }
            }
        });

        photoView = layout.findViewById(R.id.civPhoto);

        nameView = layout.findViewById(R.id.tvName);
        emailView = layout.findViewById(R.id.tvEmail);
        statusView = layout.findViewById(R.id.tvStatus);

        changePicLayout = layout.findViewById(R.id.layoutChangePic);

        changeView = layout.findViewById(R.id.tvChange);
        changeView.setOnClickListener(this);
        goView = layout.findViewById(R.id.tvGo);
        goView.setOnClickListener(this);

        // The stored profile image is shown first, and a newly chosen photo replaces it in
        // onPhotoChosen.
        String imageUrl = session.getUserProfileImage();
        ImageLoader.getInstance().displayImage(imageUrl,photoView);

        nameView.setText(session.getUserName());
        emailView.setText(session.getUserEmail());

        // Status is drawn from the current app.verifiedStatus; later changes arrive through
        // onUserVerified.
        updateStatus();

        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; launchCamera and openGallery each check
        // permissions again themselves.
        switch (requestCode){
            case 21:{

                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    launchCamera();
                }else {
                    DialogHelper.showError(getActivity(), getString(R.string.permission_denied));
                }

                break;
            }
            case 22:{

                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                }else {
                    DialogHelper.showError(getActivity(), getString(R.string.permission_denied));
                }

                break;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(!getUserVisibleHint())
        {
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            // Keeps the pending camera path, so a capture survives the fragment being recreated
            // while the camera app is open.
            if(photoPath!=null){
                outState.putString("profilePicturePath", photoPath);
            }
        }catch(Exception e){
            //ignore
        }
    }

    /**
     * The verified callback is set only between onStart and onStop, so MainActivity never calls
     * into a stopped fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        mainActivity.setVerifiedCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.setVerifiedCallback(null);
    }

    /**
     * On first creation the bundle is null; the exception that follows is ignored. When the saved
     * path names an existing file (a capture not yet used), it is compressed and uploaded.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try{
            if(savedInstanceState.containsKey("profilePicturePath")){
                photoPath = savedInstanceState.getString("profilePicturePath");
            }
        }catch(Exception e){
            //ignore
        }

        try{
            File file = new File(photoPath);
            onPhotoChosen(file);
        }catch(Exception e){
            //ignore
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-run the resume logic when becoming visible while already resumed
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
}
