package com.ralberen.keyboard.core

import com.ralberen.keyboard.dbentity.FontEntity
import com.xutils.db.sqlite.Selector

/** The downloaded fonts table (tb_font). */
object FontDao : BaseDao() {

    /**
     * Stores a downloaded font. A row of the same signature is replaced, so a font downloaded
     * again is stored once. A null entity is ignored.
     */
    fun insert(entity: FontEntity?) {
        if (entity == null) {
            return
        }
        val stored = db.findFirst(Selector.from(FontEntity::class.java).where("signature", "=", entity.signature))
        if (stored != null) {
            db.delete(listOf(stored))
        }
        db.insert(entity)
    }

    /** Every downloaded font, in the order stored. */
    fun findAll(): List<FontEntity> {
        return db.findAll(Selector.from(FontEntity::class.java))
    }
}
