package com.fenvaro.ui.cast.database

import dao.CastDao
import k0.x_2

/**
 * Subclasses supply the cast DAO.
 */
abstract class DatabaseInfo : x_2() {
    abstract fun getCastDao(): CastDao
}
