/*
 * Builds a RedeemCodeViewModel from four intent extras and asks the barcode view for a single
 * decode. The decoded text is trimmed and parsed as a long. Text that is not a number shows an
 * error and restarts scanning. A parsed code is redeemed through the view model: status 1 shows a
 * toast and closes the screen, and any other status shows a message taken from the response's
 * error or status, then starts a new single decode.
 */
package eu.obvano.motveu.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.viewmodel.RedeemCodeViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;

/**
 * Reads a QR code with the camera and redeems it with the middleware, which logs in the device
 * that shows the code.
 */
public class QrCodeScannerActivity extends BaseActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;
    private TextView messageText;
    private RedeemCodeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        barcodeView = findViewById(R.id.barcode_scanner);
        messageText = findViewById(R.id.text_view_message);
        viewModel = new ViewModelProvider(this, new ViewModelFactory(
                (LoginResponse) getIntent().getSerializableExtra("login_response"),
                (Profile) getIntent().getSerializableExtra("current_profile"),
                (Edge) getIntent().getSerializableExtra("selected_edge"),
                (Vendor) getIntent().getSerializableExtra("vendor"))).get(RedeemCodeViewModel.class);
        // A single decode stops after one result, so every failure path must ask for another
        // decode, as showMessage does.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        // Stops the camera before the activity itself pauses; onResume starts it again.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        long code;
        try {
            // Example: " 123456 " gives 123456, while "ABC" or a number beyond the long range
            // throws NumberFormatException.
            code = Long.parseLong(result.getText().trim());
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.message_invalid_qr_code));
            return;
        }
        // Each scanned code adds an observer on the new LiveData that this call returns.
        viewModel.redeemCode(code).observe(this, response -> {
            if (response.status == 1) {
                Toast.makeText(this, R.string.message_qr_code_redeemed, Toast.LENGTH_SHORT).show();
                finish();
            } else if (response.error != null) {
                // When the status is not 1, an error object takes precedence over the status for
                // choosing the message.
                showMessage(getString(ErrorMessages.getErrorMessageResId(response.error)));
            } else {
                showMessage(getString(MiddlewareErrorMapper.toMessageResource(response.status)));
            }
        });
    }

    private void showMessage(String message) {
        messageText.setText(message);
        barcodeView.post(() -> barcodeView.decodeSingle(this)); // after the decode callback, which ends a single decode
    }

    @Override
    protected String getScreenName() {
        return "QR Code Scanner";
    }
}
