package base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;
import com.talletia.dictionary.R;

/**
 * Base of the screens that work on Google Drive. Once the screen has started, it signs in with the
 * last Google account, gets that account's Drive client, then calls startAction() and loadData().
 * Without a signed-in account the screen says so and closes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private DriveResourceClient driveResourceClient;

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start signs in; coming back to the screen doesn't run its work again.
        if (driveResourceClient == null)
            signIn();
    }

    private void signIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            Toast.makeText(this, R.string.no_signed_in, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        driveResourceClient = Drive.getDriveResourceClient(this, account);
        startAction();
        loadData();
    }

    protected DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    /**
     * Runs once the Drive client is ready.
     */
    protected void startAction() {
    }

    /**
     * Runs once the Drive client is ready, after startAction().
     */
    protected void loadData() {
    }
}
