/*
 * Stores and queries LexiconEntity rows keyed by tid through the db handle inherited from BaseDao.
 * insert works as an upsert: it looks up a row with the same tid and, if one exists, copies that
 * row's id into the entity so that update overwrites it instead of adding a second row.
 */
package com.ralberen.keyboard.core

import com.ralberen.keyboard.dbentity.LexiconEntity
import com.cyralin.llibrary.utils.text.StringUtils
import com.xutils.db.sqlite.Selector

object LexiconDao : BaseDao() {

    fun insert(entity: LexiconEntity?) {
        // An entity without a tid is dropped silently.
        if (entity == null || StringUtils.isEmpty(entity.tid)) {
            return
        }
        val lexicon = getLexiconByTid(entity.tid)
        if (lexicon == null) {
            db.insert(entity)
        } else {
            entity.id = lexicon.id
            db.update(entity)
        }
    }

    fun updateLexicon(tid: String, enabled: Boolean) {
        val lexicon = getLexiconByTid(tid)
        // An unknown tid is ignored. enabled is stored as 1 or 0.
        if (lexicon != null) {
            lexicon.enabled = if (enabled) 1 else 0
            db.update(lexicon)
        }
    }

    fun getLexiconByTid(tid: String?): LexiconEntity? {
        val selector = Selector.from(LexiconEntity::class.java)
            .where("tid", "=", tid)
        // If several rows share a tid, only the first one found is returned.
        return db.findFirst(selector) as LexiconEntity?
    }

    fun getAllDownloadedLexicons(): List<LexiconEntity>? {
        val selector = Selector.from(LexiconEntity::class.java)
        return db.findAll(selector)
    }

    fun deleteLexiconById(id: Int) {
        db.deleteById(LexiconEntity::class.java, id)
    }

    fun deleteAll() {
        // Deletes the rows returned by a full read. If findAll returns null, nothing is deleted.
        var list = getAllDownloadedLexicons()
        if (list != null) {
            db.delete(list)
        }
    }
}
