/*
 * Shows a title-less dialog listing the download options from a string array, and starts a
 * download for the option picked. Before downloading, a choice needs a stored auth token and user
 * id plus an internet connection, and error dialogs report what is missing. If the arguments
 * carried a "user_subscription" product, that product is downloaded at once. Otherwise the user's
 * subscriptions are fetched from the server, matched against the local database, and only
 * purchased products are downloaded. A listener set through registerResultListener hears when the
 * user has no subscriptions.
 */
package com.veltania.birdseye.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.JSONUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Download Content Dialog to get user input for download options.
 */
public class DownloadDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, BirdsEyeConstants {
    private final String TAG = DownloadDialogFragment.class.getSimpleName();

    private ArrayList<String> mDownloadOptArraList;
    private ListView downloadOptionList;
    private OnDialogResultListener mlistenerResult;
    private ProgressDialog progressDialog;
    /**
     * Non-null only when arguments were supplied, and then it holds exactly the one
     * "user_subscription" product.
     */
    private List<Product> userProductList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog owns this view; the list found here is given its adapter later in
        // onActivityCreated.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_download, null);
        downloadOptionList = (ListView) view.findViewById(R.id.download_option_list);
        mDownloadOptArraList = new ArrayList<String>();
        // To populate the Download options list.
        mDownloadOptArraList.addAll(Arrays.asList(getResources().getStringArray(R.array.download_options)));
        builder.setView(view);
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The no-title feature is requested on the dialog before it is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default DialogFragment view is kept, so the content comes only from the dialog built
        // in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Works because onCreateDialog runs first and has filled mDownloadOptArraList and found
        // downloadOptionList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.download_opt_list_item,
                mDownloadOptArraList);

        downloadOptionList.setAdapter(adapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userProductList = new ArrayList<>();
            Product subscription = bundle.getParcelable("user_subscription");
            userProductList.add(subscription);
        }

        downloadOptionList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 4 only closes the dialog; every other position is passed on as the download
        // option.
        if (position == 4) {
            dismiss();
        } else {
            validateDownload(position);
        }
    }

    /**
     * Validate downloading process.
     * <p/>
     * Requires a logged in user and an internet connection; otherwise an error dialog is shown.
     * Downloads the products passed in, or fetches the user's products first if there are none.
     *
     * @param pos selected download option.
     */
    private void validateDownload(int pos) {
        // Both the auth token and the user id must be stored; if either is missing, the login
        // error dialog is shown instead.
        if (BirdsEyeSharedPrefsHelper.getAuthToken(getActivity()) != null
                && BirdsEyeSharedPrefsHelper.getBITHUserId(getActivity()) != null) {
            // To show the dialog to check if network is available to continue.
            if (!NetworkConnUtil.isConnectedToInternet(getActivity())) {
                dismiss();
                ErrorUtil.showErrorDialog(getActivity(), R.string.error_internet_connect_title, R.string.error_internet_failure_message);
            } else {
                // download the subscription passed in the arguments.
                if (userProductList != null && userProductList.size() > 0) {
                    Utility.startDownloading(pos, userProductList);
                    dismiss();
                } else {
                    // make http call to fetch latest user content package/products purchased
                    dismiss();
                    // The options dialog closes before the request, and the progress dialog shown
                    // by getUsersProductsCount takes its place.
                    getUsersProductsCount(pos);
                }
            }
        } else {
            dismiss();
            ErrorUtil.showErrorDialog(getActivity(), R.string.error_download_title, R.string.error_download_message_login);
        }
    }

    private void getUsersProductsCount(final int type) {
        // The dialog has been dismissed already, so the replies report through its activity.
        final Activity activity = getActivity();
        Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                try {
                    Map<String, String> map = JSONUtil.getUsersSubsFromJSONArray(response);
                    SQLiteDatabaseHandler sqLiteDatabaseHandler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication().getBaseContext());
                    List<Product> list = sqLiteDatabaseHandler.getUsersFilteredContentPackageProducts(map);
                    List<Product> userProduct = new ArrayList<>();

                    // An empty or null subscription map means no subscription. The registered
                    // listener gets "no_user_subscription", and nothing happens if no listener was
                    // set.
                    if (map != null && map.size() > 0) {
                        dismissDialog();
                        // With subscriptions but no matching local products, the progress dialog
                        // closes and nothing is downloaded.
                        if (list != null && list.size() > 0) {

                            for (Product p : list) {
                                // Only purchased products are downloaded, so an option with no
                                // purchased matches calls startDownloading with an empty list.
                                if (p.isPurchased()) {
                                    userProduct.add(p);
                                }
                            }
                            Utility.startDownloading(type, userProduct);
                        }
                    } else {
                        dismissDialog();
                        if (mlistenerResult != null) {
                            mlistenerResult.onFailed("no_user_subscription"); // no purchase.
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply only closes the progress dialog; no error dialog is shown.
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Error = " + volleyError);
                dismissDialog();
                // Uses the activity captured before the request, because the dialog itself has
                // already been dismissed.
                ErrorUtil.showErrorDialog(activity, R.string.error_server_title, R.string.error_server_message);
            }
        };
        // Shown before the request is sent; it cannot be cancelled, so it stays until a reply
        // arrives.
        showProgressDialog();
        // Getting the list of user's purchase list.
        BirdsEyeNetworkClient.getUsersProductsList(successListener, errorListener);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar);
        progressDialog.setTitle("Validating download");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDialog() {
        // Closes the progress dialog only when it is showing, so a repeated call does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must be called before an option is picked, or the "no_user_subscription" result is dropped.
     */
    public void registerResultListener(OnDialogResultListener listener) {
        mlistenerResult = listener;
    }
}
