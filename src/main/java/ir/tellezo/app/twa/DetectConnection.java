/*
 * Reports whether the device has an active network that is both available and connected, using
 * ConnectivityManager.
 */
package ir.tellezo.app.twa;

import android.content.Context;
import android.net.ConnectivityManager;

public class DetectConnection {

    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager con_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the first check is false and short-circuits, so the later calls
        // never touch a null.
        return (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                 && con_manager.getActiveNetworkInfo().isConnected());
    }

}
