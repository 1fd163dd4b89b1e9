/*
 * Room database base type that exposes two DAO accessors and a public static volatile field of its
 * own type.
 */
package com.renneza.quatavo.deepdetective.database;

import androidx.room.RoomDatabase;

abstract class DatabaseChooser extends RoomDatabase {
    public static volatile DatabaseChooser instance = null;

    public DatabaseChooser() {}

    public abstract userapps.UserAppDao getUserAppDao();

    public abstract signatures.SignatureDao getSignatureDao();
}
