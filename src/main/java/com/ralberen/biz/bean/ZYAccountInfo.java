package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * The signed-in account as the server's account-info reply describes it. Field names are the
 * reply's JSON keys. Every flag is off by default: no account, no VIP, nothing bound.
 */
public class ZYAccountInfo implements Serializable {

    /** Account id. */
    public String accid;
    /** Login token ("lt") sent with requests that need the account. */
    public String lt;
    public String nickname;
    public String headimg;
    /** Short id shown on the Mine header. */
    public String mine_id;
    public String phone;
    /** How the account logged in: "1" phone, "2" WeChat, "3" QQ. */
    public String login_type;
    public boolean is_bind_phone;
    public boolean is_bind_wx;
    public boolean is_bind_qq;
    public boolean is_bind_alipay;
    /** The server no longer accepts the token. */
    public boolean login_invalid;
    public boolean is_vip;
    public boolean is_svip;
    /** Membership had been bought and has run out. */
    public boolean vip_overtime;
    /** Months bought; 8 means lifetime. */
    public int vip_months;
    /** Next renewal charge or, without renewal, the expiry date (ms). */
    public long next_charge_time;
    /** Time of the last membership purchase (ms), which starts the upgrade offer's countdown. */
    public long last_upgrade_time;
    /** "ALIPAY" or "WXPAY": how the membership was paid. */
    public String pay_channel;
    /** Goods that renew the current membership. */
    public String vip_goods_ids;
    /** Time of this login (ms), set on the device. */
    public long login_time;

    public boolean isThirdPlatLogin() {
        return "2".equals(login_type) || "3".equals(login_type);
    }

    public boolean isBindPhone() {
        return is_bind_phone;
    }
}
