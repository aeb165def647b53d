/*
 * Opens a nearby door or elevator lock over Bluetooth with an electronic key fetched for one room.
 * onCreate injects the services and builds a KeyService observable for the intent's key type, but
 * does not subscribe to it. onResume subscribes, switches Bluetooth on and gates the button on the
 * coarse location permission. onPause disposes that subscription, saves any key received and
 * restores Bluetooth. The button passes the key held in mElectricAccessKey to
 * MasterDeviceManagerApi, whose callbacks drive the two progress bars and report the outcome.
 */
package com.mitanor.DiamondIsland.salto;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblevex.justinmobile.sdk.ble.IMasterDeviceManagerApi;
import com.oblevex.justinmobile.sdk.ble.IMasterDeviceManagerResultAndDiscoverCallback;
import com.oblevex.justinmobile.sdk.ble.MasterDeviceManagerApi;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;
import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;
import com.mitanor.DiamondIsland.R;
import com.mitanor.DiamondIsland.app.AppCompatActivityBase;
import com.mitanor.context.ServicesContext;
import com.mitanor.context.UserContext;
import com.mitanor.domain.model.ElectricAccessKey;
import com.mitanor.domain.repos.ElectricAccessKeyRepo;
import com.mitanor.domain.services.key.KeyService;
import com.mitanor.domain.services.user.User;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

public class SaltoActivity extends AppCompatActivityBase {

    /**
     * Intent extra names: the room the key is fetched for, and the key type that onCreate compares
     * with KeyService.KEY_TYPE values.
     */
    public static final String BUNDLE_ROOM_ID = "ROOM_ID";
    public static final String BUNDLE_KEY_TYPE = "KEY_TYPE";
    @Inject
    UserContext mUserContext;
    @Inject
    KeyService mKeyService;
    @Inject
    ServicesContext mServicesContext;
    @Inject
    ElectricAccessKeyRepo mElectricAccessKeyRepo;
    private String mRoomId;
    private Disposable mDisposable;
    private Observable<ElectricAccessKey> mObservable;
    /**
     * Last key emitted by mObservable. It is null before the first emission and after an error,
     * and then the button reports invalid key data.
     */
    private ElectricAccessKey mElectricAccessKey;
    private Context mContext;
    private String mKeyType;
    private ProgressBar progressBar;
    private ProgressBar progressBarHorizontal;
    private IMasterDeviceManagerApi masterDeviceManager;
    private Button mButton;
    /**
     * Adapter state recorded in onResume and read in onPause.
     */
    private boolean mBluetoothWasEnabled;
    SaltoActivitySubComponent mComponent;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Looks up this activity's subcomponent builder in the application component's map, keyed
        // by builder class. Injection runs before super.onCreate, so the @Inject fields are set
        // from the start of creation.
        SaltoActivitySubComponent.Builder builder = (SaltoActivitySubComponent.Builder) getApp().getAppComponent()
                .subcomponentBuilders().get(SaltoActivitySubComponent.Builder.class).get();
        mComponent = builder
                .activityModule(new SaltoActivityModule(this))
                .build();
        mComponent.inject(this);
        super.onCreate(savedInstanceState);
        // A missing KEY_TYPE makes mKeyType.equals below throw.
        mRoomId = getIntent().getStringExtra(BUNDLE_ROOM_ID);
        mKeyType = getIntent().getStringExtra(BUNDLE_KEY_TYPE);
        mContext = getApplicationContext();
        setContentView(R.layout.salto_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // LightingColorFilter multiplies each channel by black, which zeroes it, and then adds the
        // theme primary colour. The spinner therefore draws in that colour whatever its own colour
        // was; a grey 0x808080 pixel, for example, becomes exactly the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.theme_primary)));
        progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBarHorizontal);
        progressBarHorizontal.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.theme_primary)));
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The device manager is created on the first tap and reused for later taps.
                    if (masterDeviceManager == null) {
                        masterDeviceManager = new MasterDeviceManagerApi(mContext);
                    }

                    // Starts empty so that a missing key object and an empty key string both take
                    // the invalid-data branch.
                    String key = "";
                    if (mElectricAccessKey != null)
                        key = mElectricAccessKey.getElectricKey();

                    if (key.isEmpty()) {
                        Toast.makeText(SaltoActivity.this, "Key data invalid", Toast.LENGTH_SHORT).show();
                    } else {
                        // start progressbar
                        progressBarHorizontal.setVisibility(View.VISIBLE);
                        progressBarHorizontal.setIndeterminate(true);

                        // The key string is wrapped as an SDK access key; a SaltoException from
                        // this or from startLockOpening is caught below.
                        SaltoAccessKey virtualKey = new SaltoAccessKey(key);
                        masterDeviceManager.startLockOpening(virtualKey,
                                new IMasterDeviceManagerResultAndDiscoverCallback() {
                                    @Override
                                    public void onSuccess(int status) {
                                        String alertText = "";
                                        // Only granted and rejected produce a message; any other
                                        // status just hides the progress bars.
                                        if (status == IMasterDeviceManagerApi.AUTH_SUCCESS_ACCESS_REJECTED){
                                            alertText = "Access rejected";
                                        } else if (status == IMasterDeviceManagerApi.AUTH_SUCCESS_ACCESS_GRANTED){
                                            alertText = "Access granted";
                                        }

                                        if (alertText.length() != 0) {
                                            Toast.makeText(mContext, alertText, Toast.LENGTH_LONG).show();
                                        }

                                        finishExecution();
                                    }

                                    @Override
                                    public void onPeripheralFound() {
                                        // Once a lock is found, the horizontal bar gives way to
                                        // the circular one until finishExecution hides both.
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBarHorizontal.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onFailure(SaltoException e) {
                                        finishExecution();
                                        Toast.makeText(mContext,
                                                "Error: " + e.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }

                                });
                    }
                } catch (SaltoException e) {
                    // Synchronous failures from creating the manager or starting the opening end
                    // the same way as onFailure.
                    e.printStackTrace();
                    finishExecution();
                    Toast.makeText(mContext, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A KEY_TYPE equal to KEY_TYPE_ELEVATOR's value relabels the button and fetches an
        // elevator key. Every other value fetches a door key with the same company id, room id and
        // user cell phone.
        User user = mUserContext.getUser();
        if (mKeyType.equals(KeyService.KEY_TYPE.KEY_TYPE_ELEVATOR.getValue())) {
            mButton.setText("Open Elevator");
            mObservable = mKeyService.getElevatorKey(mServicesContext.getCompanyId(), mRoomId, user.getCellPhone());

        } else {
            mObservable = mKeyService.getDoorKey(mServicesContext.getCompanyId(), mRoomId, user.getCellPhone());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Bluetooth is switched on for the visible lifetime and, when it was off before, switched
        // off again in onPause.
        setBluetoothEnable(true);

        // Each resume subscribes anew and onPause disposes the subscription, so results only
        // arrive while the activity is resumed; an error clears the held key.
        mDisposable = mObservable.subscribe(new Consumer<ElectricAccessKey>() {
            @Override
            public void accept(ElectricAccessKey electricAccessKey) throws Exception {
                mElectricAccessKey = electricAccessKey;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mElectricAccessKey = null;
            }
        });


        // 檢查權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The button stays disabled until onRequestPermissionsResult reports a grant.
                mButton.setEnabled(false);
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            } else {
                // Permission has already been granted
                mButton.setEnabled(true);
            }
        } else {
            mButton.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    mButton.setEnabled(true);


                } else {
                    // A cancelled request, with empty results, counts as a denial. Both branches
                    // below show the same dialog, whose button closes the activity, so on Android
                    // M and later a denial always ends this screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            // 告訴使用者沒有權限
                            showPermissionInfoDialog();
                            return;
                        }
                        // 判斷是否勾選"不再詢問"
                        // 顯示告訴使用者沒有權限的訊息
                        showPermissionInfoDialog();
                    }
                }
                return;
            }

        }
    }

    /**
     * 告訴使用者沒有權限用對話框呈現
     */
    private void showPermissionInfoDialog() {
        // Uses the platform Material alert theme on Lollipop and later and the default dialog
        // theme before that; confirming dismisses the dialog and finishes the activity.
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Permission required")
                .setMessage("App don't have permission to find nearby lock devices. Quiting smart access function.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onPause() {
        // Disposes the subscription made in onResume, then saves the current key under its type;
        // with no key yet, the one saved before is kept.
        mDisposable.dispose();
        if (mElectricAccessKey != null)
            mElectricAccessKeyRepo.saveElectricAccessKeyByType(mKeyType, mElectricAccessKey);
        setBluetoothEnable(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides both progress bars; every outcome path of a lock opening ends here.
     */
    private void finishExecution() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBarHorizontal.setVisibility(View.INVISIBLE);
    }

    private void setBluetoothEnable(boolean isEnable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only changes the adapter when its state differs from the one requested, and only switches
        // off what onResume switched on.
        if (isEnable) {
            // For example, with Bluetooth off at resume the flag is false and the adapter is
            // enabled; at pause it is on and the flag is false, so it is disabled again. With
            // Bluetooth already on at resume, the flag is true and pause leaves it on.
            mBluetoothWasEnabled = bluetoothAdapter.isEnabled();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } else {
            if (bluetoothAdapter.isEnabled() && !mBluetoothWasEnabled) {
                bluetoothAdapter.disable();
            }
        }
    }
}
