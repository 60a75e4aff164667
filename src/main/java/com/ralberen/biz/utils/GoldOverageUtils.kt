/*
 * Keeps a coin balance in a key-value cache, together with a "needs refresh" flag and a
 * last-refresh timestamp, and keeps the in-memory coinOverage in step with the cached value.
 * Server responses pass through parseResponse into setIsNeedRefresh, which adds the bonus to the
 * cached balance and raises the flag. Page code asks isNeedRefresh, fetches from the server, and
 * then calls saveRefreTimeAndState to clear the flag and stamp the time. JS reads the balance, or
 * writes it as an absolute value or an increment, through fetchOrUpdateCoins. loginOut writes the
 * -1 sentinel as the balance and marks the state as freshly refreshed.
 */
package com.ralberen.biz.utils

import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils
import org.json.JSONObject

/**
 * 金币余额管理工具 —— 缓存与增量更新
 *
 * 缓存 key：
 *   - "Business_gold_overage"                     金币数量（字符串）
 *   - "Business_gold_ovrage_is_need_refresh"      脏标记（true = 需刷新）
 *   - "Business_gold_overage_refresh_time"        上次刷新时间戳（毫秒）
 *
 * 使用流程：
 *   1. 业务发生变更 → [setIsNeedRefresh] / [fetchOrUpdateCoins] 写入缓存
 *   2. 用户进入可见页 → [isNeedRefresh] 判断是否需要刷新
 *   3. 解析响应 → [parseResponse]
 *   4. 刷新完成 → [saveRefreTimeAndState] 清除脏标记并记录时间
 *   5. JS 主动查询 → [fetchOrUpdateCoins] action=2 透传回调
 *   6. 退出登录 → [loginOut] 清空缓存
 */
class GoldOverageUtils {

    /**
     * Receives the balance read from the cache when JS asks with action "2".
     */
    interface CoinCallback {
        fun onCallback(coins: Int)
    }

    companion object {
        // ── 配置常量 ─────────────────────────────────────────────────────────────
        /** 刷新间隔：30 分钟（毫秒） */
        const val TIME_OUT = 30 * 60 * 1000

        /** 当前金币余额，-1 表示未初始化 */
        var coinOverage = -1

        // ── 1. 解析响应 ──────────────────────────────────────────────────────────

        /**
         * 解析网络响应，根据 user_gc 字段决定是否更新本地余额。
         * 收到 user_gc=1 后调用 [setIsNeedRefresh] 累加余额并标记脏数据。
         */
        fun parseResponse(result: String?) {
            // The substring check skips JSON parsing for responses that cannot carry the field;
            // malformed JSON is caught and only printed.
            if (!StringUtils.isEmpty(result) && result!!.contains("user_gc")) {
                try {
                    val jsonObject = JSONObject(result)
                    // A missing user_gc becomes "" so nothing changes; a missing add_bonus becomes
                    // "0", which still raises the flag without moving the balance.
                    setIsNeedRefresh(
                        jsonObject.optString("user_gc", ""),
                        jsonObject.optString("add_bonus", "0")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // ── 2. 增量累加金币 ───────────────────────────────────────────────────────

        /**
         * 当后端返回 user_gc=1 时调用，累加指定增量到本地余额，并标记脏数据。
         *
         * @param result    user_gc 字段值，"1" 表示余额已变动
         * @param addedCoin 本次增加的金币个数（增减额）
         */
        fun setIsNeedRefresh(result: String?, addedCoin: String?) {
            // The balance is read from the cache and not from coinOverage. Example: cached "100"
            // and addedCoin "20" save "120". With no cached value the default "0" gives 20.
            if ("1" == result) {
                val changeNum = StringUtils.parseInt(addedCoin)
                coinOverage = StringUtils.parseInt(getGoldOverage())
                // A cached -1, written by loginOut, skips the addition, but the flag below is
                // still set.
                if (coinOverage != -1) {
                    coinOverage += changeNum
                    saveGoldOvrage(coinOverage.toString())
                }
                // 标记余额已变动，下次进入可见页时触发刷新
                CacheHelper.putBoolean(
                    ContextUtils.getAppContext(),
                    "Business_gold_ovrage_is_need_refresh",
                    true
                )
            }
        }

        // ── 3. 判断是否需要刷新 ───────────────────────────────────────────────────

        /**
         * 判断当前是否需要向服务端刷新金币余额。
         *
         * 触发条件（满足任意一个即返回 true）：
         *   - 脏标记为 true（余额发生过变动）
         *   - 距上次刷新已超过 [TIME_OUT] 毫秒（30 分钟）
         */
        fun isNeedRefresh(): Boolean {
            // With no stored flag the default is true, so a fresh install always reports that a
            // refresh is needed.
            val isNeedByChange = CacheHelper.getBoolean(
                ContextUtils.getContext(),
                "Business_gold_ovrage_is_need_refresh",
                true
            )
            // A missing timestamp defaults to now, so on its own it never triggers the time
            // condition.
            val lastRequestTime = CacheHelper.getLong(
                ContextUtils.getContext(),
                "Business_gold_overage_refresh_time",
                System.currentTimeMillis()
            )
            // The comparison is strict: exactly 1,800,000 ms elapsed is not yet stale.
            val isNeedByTime = System.currentTimeMillis() - lastRequestTime > TIME_OUT
            return isNeedByChange || isNeedByTime
        }

        // ── 4. 刷新完成后记录状态 ─────────────────────────────────────────────────

        /**
         * 网络刷新成功后调用：
         *   - 记录当前时间戳（用于下次时间阈值判断）
         *   - 清除脏标记（本次已是最新数据）
         */
        fun saveRefreTimeAndState() {
            // Together with the flag cleared below, isNeedRefresh returns false until 30 minutes
            // pass or setIsNeedRefresh runs.
            CacheHelper.putLong(
                ContextUtils.getContext(),
                "Business_gold_overage_refresh_time",
                System.currentTimeMillis()
            )
            CacheHelper.putBoolean(ContextUtils.getAppContext(), "Business_gold_ovrage_is_need_refresh", false)
        }

        // ── 5. 获取 / 更新金币余额缓存 ───────────────────────────────────────────

        /**
         * JS 统一金币接口入口，支持两种操作：
         *   action=1  将 JS 传入的当前余额或增量同步到本地缓存
         *   action=2  从本地缓存读取当前余额，通过 [jsCallback] 回调给 JS
         */
        fun fetchOrUpdateCoins(jsonObject: JSONObject, jsCallback: CoinCallback?) {
            val param = jsonObject.optJSONObject("params")
            param?.let {
                val action = it.optString("action")
                if ("1" == action) {
                    // 1 取传入的金币数量，更新本地余额
                    val incrementCoins = it.optInt("incrementCoins", 0)
                    // An explicit incrementCoins of 0 cannot be told apart from a missing field,
                    // so it falls through to currentCoins. Neither branch sets the refresh flag.
                    if (incrementCoins == 0) {
                        // 0.字段不存在，使用绝对值覆盖
                        val currentCoin = it.optInt("currentCoins", -1)
                        // Without currentCoins nothing is written.
                        if (currentCoin == -1) {
                            return
                        }
                        saveGoldOvrage(currentCoin.toString())
                    } else { // 1.存在，累加本地余额
                        // Like setIsNeedRefresh, this re-reads the cached balance before adding.
                        coinOverage = StringUtils.parseInt(getGoldOverage())
                        // There is no -1 check here. Example: after loginOut, an increment of 5 on
                        // the cached -1 saves "4".
                        coinOverage += incrementCoins
                        saveGoldOvrage(coinOverage.toString())
                    }
                } else if ("2" == action) {
                    // A null callback makes action "2" a no-op.
                    if (jsCallback != null) {
                        val currentoverage = StringUtils.parseInt(getGoldOverage())
                        jsCallback.onCallback(currentoverage)
                    }
                }
            }
        }


        // ── 6. 保存 / 读取 / 清空金币余额 ───────────────────────────────────────

        /**
         * 将金币余额写入缓存，同步更新缓存变量 [coinOverage]。
         *
         * @param goldOverage 金币余额字符串（例如 "100"）
         */
        fun saveGoldOvrage(goldOverage: String?) {
            if (goldOverage == null) {
                return
            }
            // The memory value is updated before the cache write, so the two agree after the call.
            coinOverage = StringUtils.parseInt(goldOverage)
            CacheHelper.putString(ContextUtils.getContext(), "Business_gold_overage", goldOverage)
        }

        /**
         * 从缓存读取金币余额。
         * 读取不到时返回默认值 "0"。
         */
        fun getGoldOverage(): String {
            // Returns "0" for a missing key, while loginOut stores "-1", so callers can tell
            // "never saved" apart from "logged out".
            return CacheHelper.getString(ContextUtils.getContext(), "Business_gold_overage", "0")
        }

        /**
         * 退出登录时调用，清空所有金币相关缓存并重置刷新状态。
         */
        fun loginOut() {
            coinOverage = -1
            // The balance is overwritten with "-1" and not removed. Because saveRefreTimeAndState
            // then stamps the time and clears the flag, isNeedRefresh returns false for the next
            // 30 minutes after logout.
            saveGoldOvrage("-1")
            saveRefreTimeAndState()
        }
    }
}
