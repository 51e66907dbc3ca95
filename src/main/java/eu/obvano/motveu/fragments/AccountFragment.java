/*
 * Shows the account screen as a vertical list whose rows come from AccountAdapter, and turns row
 * taps into actions: editing the profile, changing language, opening a custom purchase web page or
 * switching profile. onAttach reads the language flag from resources, then onActivityCreated reads
 * the login response, current profile and portal from the arguments, derives the other flags and
 * builds the list. The same flags drive both the adapter and menuActionListener, so a row position
 * maps to the right action only while the two agree. An options-menu item opens a QR scanner and
 * is shown only when the vendor argument enables QR codes.
 */
package eu.obvano.motveu.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.activities.BaseActivity;
import eu.obvano.motveu.activities.ChangeLanguageActivity;
import eu.obvano.motveu.activities.ChangeProfileActivity;
import eu.obvano.motveu.activities.QrCodeScannerActivity;
import eu.obvano.motveu.adapter.AccountAdapter;
import eu.obvano.motveu.model.Portal;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.PositionCallback;
import eu.obvano.motveu.utils.ListPaddingDecoration;

public class AccountFragment extends BaseBackStackFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private Profile profile;

    /**
     * True when either the default login or the default password string resource is empty; it is
     * only passed on to the adapter.
     */
    private boolean hasMissingCredentials;

    private LoginResponse loginResponse;

    /**
     * Read from a boolean resource in onAttach, which runs before onActivityCreated builds the
     * list that depends on it.
     */
    private boolean languageChangeAllowed;

    /**
     * True only when a portal is present and both its custom purchase open and close URLs are
     * non-empty; it gates the purchase row and so every path into openCustomPurchase.
     */
    private boolean customPurchaseEnabled;

    private Portal portal;

    /**
     * Set in onCreateOptionsMenu and null until then, which is why updateQrScanItem checks it.
     */
    private MenuItem qrScanMenuItem;

    /**
     * Forwards the serialized login response from this fragment's arguments to the profile editing
     * screen.
     */
    private void openChangeProfile() {
        Intent intent = new Intent(getContext(), ChangeProfileActivity.class);
        intent.putExtra("login_response", getArguments().getSerializable("login_response"));
        startActivity(intent);
    }

    private void openChangeLanguage() {
        Intent intent = new Intent(getContext(), ChangeLanguageActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing unless the host is a BaseActivity; relies on loginResponse and profile having
     * been set in onActivityCreated.
     */
    private void openProfileSwitch() {
        final FragmentActivity activity = getActivity();

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).switchProfile(loginResponse.getCustomersToken(), profile.getId());
        }
    }

    /**
     * Optional rows shift every later position, so one index means different actions. With both
     * flags set, position 2 opens custom purchase and 3 switches profile. With only language
     * change allowed, 2 switches profile, and with neither flag set, 1 does. Positions a switch
     * does not list are ignored. Keep this mapping in step with the row order AccountAdapter
     * builds from the same flags.
     */
    private final PositionCallback menuActionListener = position -> {
        if (languageChangeAllowed && customPurchaseEnabled) {
            switch (position) {
                case 0:
                    openChangeProfile();
                    break;

                case 1:
                    openChangeLanguage();
                    break;

                case 2:
                    openCustomPurchase();
                    break;

                case 3:
                    openProfileSwitch();
                    break;
            }
        } else if (languageChangeAllowed) {
            switch (position) {
                case 0:
                    openChangeProfile();
                    break;

                case 1:
                    openChangeLanguage();
                    break;

                case 2:
                    openProfileSwitch();
                    break;
            }
        } else if (customPurchaseEnabled) {
            switch (position) {
                case 0:
                    openChangeProfile();
                    break;

                case 1:
                    openCustomPurchase();
                    break;

                case 2:
                    openProfileSwitch();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    openChangeProfile();
                    break;

                case 1:
                    openProfileSwitch();
                    break;
            }
        }
    };

    /**
     * Must run after the flags are set, because their values are handed to the adapter once, here.
     */
    private void setupRecyclerView() {
        AccountAdapter adapter = new AccountAdapter(
                profile,
                languageChangeAllowed,
                hasMissingCredentials,
                customPurchaseEnabled
        );
        adapter.setListener(menuActionListener);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(getContext()));
    }

    /**
     * Appends customer id, viewer id, profile id and token as query parameters to the portal's
     * open URL. For example, ids 5, 7 and 3 with token abc add
     * ?customers_id=5&viewers_id=7&profiles_id=3&customers_token=abc. The result is then shown in
     * a WebFragment, with the close URL passed as end_url.
     */
    private void openCustomPurchase() {
        final String startUrl = Uri.parse(portal.getCustomPurchaseOpenUrl())
                .buildUpon()
                .appendQueryParameter("customers_id", String.valueOf(loginResponse.getCustomersId()))
                .appendQueryParameter("viewers_id", String.valueOf(loginResponse.getViewerId()))
                .appendQueryParameter("profiles_id", String.valueOf(profile.getId()))
                .appendQueryParameter("customers_token", String.valueOf(loginResponse.getCustomersToken()))
                .build()
                .toString();
        // Copies this fragment's arguments, so the web screen gets them plus the two URLs without
        // this fragment's own bundle being changed.
        final Bundle arguments = new Bundle(getArguments());
        arguments.putString("start_url", startUrl);
        arguments.putString("end_url", portal.getCustomPurchaseCloseUrl());
        final Fragment fragment = new WebFragment();
        fragment.setArguments(arguments);

        final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.vod_detail_enter,
                R.anim.vod_detail_exit,
                R.anim.vod_detail_enter,
                R.anim.vod_detail_exit
        );
        // The back-stack entry lets Back return to the account screen; the replace swaps out
        // whatever fills the activity's content view, not only this fragment's container.
        transaction.addToBackStack(WebFragment.TAG);
        transaction.replace(android.R.id.content, fragment, WebFragment.TAG);
        transaction.commit();
    }

    /**
     * Passes a copy of all of this fragment's arguments as extras to the scanner activity.
     */
    private void openQrScanner() {
        final Intent intent = new Intent(getContext(), QrCodeScannerActivity.class);

        final Bundle bundle = new Bundle(
                getArguments()
        );
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Shows the QR item only when the arguments hold a Vendor with QR codes enabled, and hides it
     * otherwise. Both onActivityCreated and onCreateOptionsMenu call it, so the item is set
     * whichever of them runs later; before the menu exists it does nothing.
     */
    private void updateQrScanItem() {
        if (qrScanMenuItem != null) {
            final Vendor vendor = getArguments() != null ? (Vendor) getArguments().getSerializable("vendor") : null;
            if (vendor != null) {
                qrScanMenuItem.setVisible(vendor.isQrCodeEnabled());
            } else {
                qrScanMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int menuItemId = item.getItemId();
        if (menuItemId == R.id.item_qr_scan) {
            openQrScanner();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be present. A missing key leaves its field null; portal is null-checked
        // below, but loginResponse and profile are used later without checks.
        loginResponse = (LoginResponse) getArguments().getSerializable("login_response");
        profile = (Profile) getArguments().getSerializable("current_profile");
        portal = (Portal) getArguments().getSerializable("portal");
        hasMissingCredentials = getString(R.string.default_login).isEmpty()
                                || getString(R.string.default_password).isEmpty();
        customPurchaseEnabled = this.portal != null &&
                                !TextUtils.isEmpty(this.portal.getCustomPurchaseOpenUrl()) &&
                                !TextUtils.isEmpty(this.portal.getCustomPurchaseCloseUrl());

        setupRecyclerView();
        updateQrScanItem();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read this early so that it is already set when onActivityCreated builds the list and
        // wires the listener.
        languageChangeAllowed = getResources().getBoolean(R.bool.language_change_allowed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the QR item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_account, menu);

        qrScanMenuItem = menu.findItem(R.id.item_qr_scan);
        // SRC_IN keeps the icon's shape and replaces its colour with light gray.
        qrScanMenuItem.getIcon().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.colorLightGray),
                PorterDuff.Mode.SRC_IN
        );
        updateQrScanItem();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Account";
    }
}
