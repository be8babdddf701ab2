package jakarta.xml.bind;

import android.content.Context;
import android.os.Process;

public final class a_2 {
    private a_2() {
    }

    /** The permission's check result for this process: 0 (PERMISSION_GRANTED) or -1. */
    public static int I(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
