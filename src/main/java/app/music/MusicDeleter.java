/*
 * Routes song deletion by id to MusicProvider and accepts either an Activity or a Fragment as the
 * host object. Any other host, including null, is only logged as a warning, and this code does not
 * call the listener in that case.
 */
package app.music;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.delete.DeleteMusicHelper;
import app.image.MusicProvider;
import logging.AppLog;

import java.util.List;

public abstract class MusicDeleter {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * ids and the listener must be non-null. The host is checked by type after that, and both
         * accepted types make the same MusicProvider call.
         */
        public final void deleteMusicByIds(Object any, List<Long> ids, DeleteMusicHelper.DeleteMusicListener deleteMusicListener) {
            Intrinsics.checkNotNullParameter(ids, "ids");
            Intrinsics.checkNotNullParameter(deleteMusicListener, "deleteMusicListener");
            if (any instanceof Activity) {
                MusicProvider.deleteMusicByIds(any, ids, deleteMusicListener);
            } else if (any instanceof Fragment) {
                MusicProvider.deleteMusicByIds(any, ids, deleteMusicListener);
            } else {
                AppLog.warn("any is not Activity or Fragment!");
            }
        }

        /**
         * Single-id form of deleteMusicByIds, with the same host rules.
         */
        public final void deleteMusicById(Object any, long id, DeleteMusicHelper.DeleteMusicListener deleteMusicListener) {
            Intrinsics.checkNotNullParameter(deleteMusicListener, "deleteMusicListener");
            if (any instanceof Activity) {
                MusicProvider.deleteMusicById(any, id, deleteMusicListener);
            } else if (any instanceof Fragment) {
                MusicProvider.deleteMusicById(any, id, deleteMusicListener);
            } else {
                AppLog.warn("any is not Activity or Fragment!");
            }
        }
    }
}
