package com.obbetra.wiccacalendar.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Keeps one pending action per request code until the activity reports the result; it must be fed
 * from the activity's onRequestPermissionsResult or stored actions are never run or removed.
 */
public class PermissionManager {
    private Activity activity;

    private HashMap<Integer, PermissionRequestRunnable> permissionRequestRunnableMap = new HashMap<>();

    /**
     * Request codes start at 1 and grow by one per system prompt, so each pending action gets its
     * own code.
     */
    private Integer currentRequestId = 0;

    public boolean permissionEnd = false;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Esegue una azione che richiede un permesso. Se non ci sono problemi fa eseguire la azione
     * altrimenti mostra un avviso e quando si dà il consenso al permesso esegue la azione passata.
     *
     * @param permissionAction
     * @param permission
     * @return true se non ci sono problemi con il permesso, false se il problema è gestito
     */
    public boolean execPermissionAction(PermissionRequestRunnable permissionAction, String permission) {
        return execPermissionAction(permissionAction, permission, null);
    }

    /**
     * Esegue una azione che richiede un permesso. Se non ci sono problemi fa eseguire la azione
     * altrimenti mostra un avviso e quando si dà il consenso al permesso esegue la azione passata.
     *
     * @param permissionAction
     * @param permission
     * @param shouldShowMessage
     * @return true se non ci sono problemi con il permesso, false se il problema è gestito
     */
    public boolean execPermissionAction(final PermissionRequestRunnable permissionAction, final String permission, String shouldShowMessage) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionAction.run();
            return true;
        } else {
            // The explanation dialog appears only when the system advises a rationale and a
            // message is given; otherwise the system prompt is shown straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !TextUtils.isEmpty(shouldShowMessage)){
                new AlertDialog.Builder(activity)
                        .setMessage(shouldShowMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries without the message, so a second rationale dialog cannot
                                // follow and the system prompt is requested this time.
                                dialog.dismiss();
                                // Dopo la visualizzazione del messaggio di informazione si richiede il permesso
                                execPermissionAction(permissionAction, permission);
                            }
                        })
                        .show();
            } else{
                currentRequestId++;
                // Stored before requesting so the result callback can find the action by the same
                // code.
                permissionRequestRunnableMap.put(currentRequestId, permissionAction);
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        currentRequestId);
            }
            // False means the action runs later, or never if the user denies or dismisses the
            // dialog.
            return false;
        }
    }

    /**
     * Da chiamare in onRequestPermissionsResult della activity che richiede un permesso per completare
     * il comportamento
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not issued by this manager find no action and are ignored, so other requests of
        // the activity pass through untouched.
        PermissionRequestRunnable requestRunnable = permissionRequestRunnableMap.get(requestCode);
        if (requestRunnable != null){
            // Removed before running so a repeated result for the same code cannot run the action
            // twice.
            permissionRequestRunnableMap.remove(requestCode);
            // Only the first result is checked, since each request asks for a single permission;
            // an empty result counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestRunnable.run();
            }else{
                requestRunnable.permissionDenied();
            }
        }
    }
}
