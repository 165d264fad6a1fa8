/*
 * Abstract SQLiteOpenHelper base that passes its four constructor arguments to the platform helper
 * and leaves opening the database to subclasses' openDatabase.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
   public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   public abstract SQLiteDatabase openDatabase();
}
