/*
 * Builds Intents and PendingIntents for the app: explicit intents for a class, action intents
 * limited to this app's package, and PendingIntents that start an activity or send a broadcast.
 * The outer static methods forward to the companion, whose parameter checks throw on null
 * arguments.
 */
package app.music;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class IntentHelper {
    public static final Companion Companion = new Companion(null);

    public static final Intent newIntent(Context context, Class<?> cls) {
        return Companion.newIntent(context, cls);
    }

    public static final Intent newActionIntent(Context context, String str) {
        return Companion.newActionIntent(context, str);
    }

    public static final PendingIntent activityPendingIntent(Context context, Intent intent) {
        return Companion.activityPendingIntent(context, intent);
    }

    public static final PendingIntent broadcastPendingIntent(Context context, Intent intent) {
        return Companion.broadcastPendingIntent(context, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent newIntent(Context context, Class<?> cls) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(cls, "cls");
            return new Intent(context, cls);
        }

        public final Intent newActionIntent(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "action");
            // setPackage limits delivery to components of this app, so a broadcast sent with this
            // intent reaches only receivers in the same package.
            Intent actionPackage = new Intent(str).setPackage(context.getPackageName());
            Intrinsics.checkNotNullExpressionValue(actionPackage, "setPackage(...)");
            return actionPackage;
        }

        public final PendingIntent activityPendingIntent(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // Every call uses request code 0. Under the PendingIntent matching rules, two intents
            // that differ only in their extras therefore give the same PendingIntent, and with no
            // update flag the earlier extras are kept. On Android 12 (API 31) and later
            // FLAG_IMMUTABLE is passed, because apps targeting that release must set a mutability
            // flag; earlier releases get 0.
            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
            return activity;
        }

        public final PendingIntent broadcastPendingIntent(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // Uses the same request code and flag rules as activityPendingIntent, but the
            // resulting PendingIntent sends a broadcast.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(...)");
            return broadcast;
        }
    }
}
