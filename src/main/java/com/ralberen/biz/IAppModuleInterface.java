/*
 * Carries 32 remote calls between processes over Binder, with a client side that packs each call
 * into a Parcel and a service side that unpacks it and runs the real method. A client passes a
 * binder to Stub.asInterface. In the same process it gets the service object itself; otherwise it
 * gets a Proxy that writes the interface token and the arguments, sends them under a fixed
 * transaction code and reads an exception header followed by the result. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the subclass's
 * method and writes the reply. When transact reports that a code went unhandled, Proxy forwards
 * the call to a process-wide default that can be set only once through setDefaultImpl.
 */
package com.ralberen.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method declares RemoteException because a call through Proxy crosses a process boundary
 * and the transport can fail there. A call on a Stub subclass in the same process goes straight to
 * the implementation with no Parcel involved.
 */
public interface IAppModuleInterface extends IInterface {

    /**
     * Sent as transaction code 26 with the key as a string. The boolean comes back as an int, and
     * any nonzero value reads as true.
     */
    boolean hasKey(String key) throws RemoteException;

    /**
     * Sent as code 2 with one string. Proxy names the parameter _token, but it carries this key.
     */
    void load(String key) throws RemoteException;

    /**
     * Code 25. The key is written first and newToken second, both as strings, and the Stub reads
     * them back in that order; the boolean result returns as an int.
     */
    boolean replace(String key, String newToken) throws RemoteException;

    /**
     * Code 6. It uses the same single-string encoding as removeItem (20) and removeSetting (30),
     * but each has its own code and reaches its own method, so the three are never interchangeable
     * on the wire.
     */
    void remove(String key) throws RemoteException;

    /**
     * Code 32, the highest code in this interface, which onTransact also uses as the upper bound
     * of its token check.
     */
    boolean isReady() throws RemoteException;

    /**
     * Code 7. The map is flattened with writeMap and rebuilt as a new HashMap on the service side,
     * so across processes the implementation never holds the caller's map object. In-process calls
     * pass the map directly.
     */
    void putAll(Map data) throws RemoteException;

    /**
     * Code 29. It takes no arguments beyond the interface token and returns only the no-exception
     * header.
     */
    void refresh() throws RemoteException;

    /**
     * Code 23. The key string is followed by a full 64-bit long, so values outside the int range
     * arrive unchanged.
     */
    void putLong(String key, long newToken) throws RemoteException;

    /**
     * Code 30. It uses the same one-string encoding as remove and removeItem.
     */
    void removeSetting(String key) throws RemoteException;

    /**
     * Code 8. It uses the same map encoding as putAll under a separate code.
     */
    void restore(Map data) throws RemoteException;

    /**
     * Code 24, with no arguments.
     */
    void save() throws RemoteException;

    /**
     * Code 27. The int is passed as-is, and this layer does no range check on it.
     */
    void setMode(int index) throws RemoteException;

    /**
     * Code 3, defined as FIRST_CALL_TRANSACTION + 2 near the end of Stub.
     */
    void clear() throws RemoteException;

    /**
     * Code 28, with no arguments.
     */
    void flush() throws RemoteException;

    /**
     * Code 31. The int from the service is returned unmodified.
     */
    int getCount() throws RemoteException;

    /**
     * Code 1, which is FIRST_CALL_TRANSACTION + 0. The Proxy rebuilds the map with its own class
     * loader, and the result is null when the service returned a null map, because writeMap of
     * null reads back as null.
     */
    Map getAll() throws RemoteException;

    /**
     * Code 4. The string may be null if the service returned null.
     */
    String getName() throws RemoteException;

    /**
     * Code 5. The callback travels as a binder, a null callback is sent as a null binder, and the
     * service side wraps it again through IBussinessCallback.Stub.asInterface.
     */
    void addCallback(IBussinessCallback callback) throws RemoteException;

    /**
     * Code 9. It uses the same binder encoding as addCallback.
     */
    void addListener(IBussinessCallback callback) throws RemoteException;

    /**
     * Code 10. It uses the same binder encoding as addCallback.
     */
    void registerCallback(IBussinessCallback callback) throws RemoteException;

    /**
     * Code 11, with no arguments.
     */
    void stop() throws RemoteException;

    /**
     * Code 12. The flag is sent as the int 1 or 0.
     */
    void setEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 13. The reply int is turned back into a boolean by a nonzero test.
     */
    boolean isEnabled() throws RemoteException;

    /**
     * Code 14. It uses the same binder encoding as addCallback.
     */
    void unregisterCallback(IBussinessCallback callback) throws RemoteException;

    /**
     * Code 15. The flag is written as an int first and the callback binder second, and the Stub
     * reads them in the same order.
     */
    void setEnabledWithCallback(boolean enabled, IBussinessCallback callback) throws RemoteException;

    /**
     * Code 16. It returns a map with the same encoding and null behaviour as getAll.
     */
    Map getSettings() throws RemoteException;

    /**
     * Code 17. Three values go in order: the key string, the option int, and the flag as 1 or 0.
     */
    void setOption(String key, int option, boolean enabled) throws RemoteException;

    /**
     * Code 18. It carries one string, which may be null.
     */
    void setName(String name) throws RemoteException;

    /**
     * Code 19, with no arguments.
     */
    void reset() throws RemoteException;

    /**
     * Code 20. It carries one string.
     */
    void removeItem(String key) throws RemoteException;

    /**
     * Code 21. The flag is sent as the int 1 or 0, like setEnabled, but under its own code.
     */
    void setActive(boolean enabled) throws RemoteException;

    /**
     * Code 22. It returns a string read from the reply, possibly null.
     */
    String getToken() throws RemoteException;

    /**
     * Service-side base class. A subclass implements the 32 methods, and the Binder framework
     * delivers each incoming call to onTransact. The constructor registers this object under
     * DESCRIPTOR so asInterface can hand it back directly to callers in the same process.
     */
    abstract class Stub extends Binder implements IAppModuleInterface {

        /**
         * Every Proxy call writes this string first, and onTransact checks it with
         * enforceInterface. It is also the answer to INTERFACE_TRANSACTION. Client and service
         * must hold the identical string, or every checked call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.ralberen.biz.IAppModuleInterface";

        /**
         * Together with TRANSACTION_getAll and TRANSACTION_clear at the end of Stub, these codes
         * fill 1 through 32 with no gap and no repeat, one code per method, even though they are
         * listed out of order. Client and service must agree on every number, so changing one
         * value breaks calls between sides built with different values.
         */
        static final int TRANSACTION_hasKey = 26;
        static final int TRANSACTION_load = 2;
        static final int TRANSACTION_replace = 25;
        static final int TRANSACTION_remove = 6;
        /**
         * At 32 this is the highest code and the upper bound of the token check in onTransact. A
         * code added above 32 would not be checked unless that bound moved with it.
         */
        static final int TRANSACTION_isReady = 32;
        static final int TRANSACTION_putAll = 7;
        static final int TRANSACTION_refresh = 29;
        static final int TRANSACTION_putLong = 23;
        static final int TRANSACTION_restore = 8;
        static final int TRANSACTION_save = 24;
        static final int TRANSACTION_setMode = 27;
        static final int TRANSACTION_flush = 28;
        static final int TRANSACTION_getCount = 31;
        static final int TRANSACTION_getName = 4;
        static final int TRANSACTION_addCallback = 5;
        static final int TRANSACTION_addListener = 9;
        static final int TRANSACTION_registerCallback = 10;
        static final int TRANSACTION_stop = 11;
        static final int TRANSACTION_setEnabled = 12;
        static final int TRANSACTION_isEnabled = 13;
        static final int TRANSACTION_unregisterCallback = 14;
        static final int TRANSACTION_setEnabledWithCallback = 15;
        static final int TRANSACTION_getSettings = 16;
        static final int TRANSACTION_setOption = 17;
        static final int TRANSACTION_setName = 18;
        static final int TRANSACTION_reset = 19;
        static final int TRANSACTION_removeItem = 20;
        static final int TRANSACTION_setActive = 21;
        static final int TRANSACTION_getToken = 22;
        /**
         * Value 30, which sits between refresh (29) and getCount (31).
         */
        static final int TRANSACTION_removeSetting = 30;


        /**
         * attachInterface stores this object and DESCRIPTOR in the Binder, and that is what
         * queryLocalInterface finds later. Without this step asInterface would wrap even an
         * in-process service in a Proxy and parcel every call.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        //#
        //将asInterface方法中传入的iBinder对象转换成IAppModuleInterface类型的对象,转换前会先检查这个对象是否在同一个进程中
        //#
        public static IAppModuleInterface asInterface(IBinder iBinder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the object attached in the Stub constructor only when
            // the binder belongs to this process and its descriptor matches. For a binder from
            // another process it returns null.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also turns away a local object registered under this descriptor
            // that does not implement the interface. Either way the value cast below is an
            // IAppModuleInterface, so the cast cannot fail.
            if (iInterface == null || !(iInterface instanceof IAppModuleInterface)) {
                iInterface = new Proxy(iBinder);
            }
            // In-process callers get the service object itself, and calls on it skip Parcel and
            // transact entirely.
            return (IAppModuleInterface) iInterface;
        }

        /**
         * Runs on a Binder thread of the service process for each incoming call, and several calls
         * may run at once. The range check covers codes 1 to 32, which is every method code here,
         * and leaves out INTERFACE_TRANSACTION, which arrives without a token. enforceInterface
         * throws SecurityException when the token does not match DESCRIPTOR.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 仅对本接口定义的事务码校验接口令牌
            if (code >= TRANSACTION_getAll && code <= TRANSACTION_isReady) {
                // 强制执行token内容验证，如果验证没通过，那么将不会执行任何操作
                data.enforceInterface(DESCRIPTOR);
            }
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them. Reordering either side makes the Parcel be read as the wrong types or values.
            switch (code) {
                // INTERFACE_TRANSACTION is a code defined by the Binder framework. Returning true
                // marks it as handled, so the caller receives the descriptor.
                case INTERFACE_TRANSACTION: {
                    // 约定DESCRIPTOR为该服务的唯一标识,让客户端检查service是否合法
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                // writeNoException must precede the result, because Proxy calls readException
                // first and expects that header at the front of the reply.
                case TRANSACTION_getAll: {
                    Map _result = getAll();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                // readString returns null when the caller sent a null key, so load may receive
                // null.
                case TRANSACTION_load: {
                    String _arg0;
                    _arg0 = data.readString();
                    load(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Calls with no arguments read nothing after the token, and their reply holds only
                // the header.
                case TRANSACTION_clear: {
                    clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getName: {
                    String _result = getName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // readStrongBinder returns the callback's binder, or null if the caller passed
                // null, and IBussinessCallback.Stub.asInterface wraps it before addCallback
                // receives it.
                case TRANSACTION_addCallback: {
                    IBussinessCallback _arg0;
                    _arg0 = IBussinessCallback.Stub.asInterface(data.readStrongBinder());
                    addCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // remove, removeItem and removeSetting each read one string. Only the code decides
                // which method runs.
                case TRANSACTION_remove: {
                    String _arg0;
                    _arg0 = data.readString();
                    remove(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Map values are rebuilt with the Stub class's own loader, so Parcelable or
                // Serializable values need classes visible to that loader. readHashMap returns a
                // fresh HashMap, or null when the sender wrote a null map.
                case TRANSACTION_putAll: {
                    Map _arg0;
                    ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                    _arg0 = data.readHashMap(cl);
                    putAll(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // This is the same decoding as putAll, but code 8 routes the result to restore.
                case TRANSACTION_restore: {
                    Map _arg0;
                    ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                    _arg0 = data.readHashMap(cl);
                    restore(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // This uses the same callback decoding as addCallback, dispatched to addListener.
                case TRANSACTION_addListener: {
                    IBussinessCallback _arg0;
                    _arg0 = IBussinessCallback.Stub.asInterface(data.readStrongBinder());
                    addListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // This uses the same callback decoding as addCallback, dispatched to
                // registerCallback.
                case TRANSACTION_registerCallback: {
                    IBussinessCallback _arg0;
                    _arg0 = IBussinessCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // stop takes no arguments. What it changes lies entirely in the subclass.
                case TRANSACTION_stop: {
                    stop();
                    reply.writeNoException();
                    return true;
                }
                // Booleans travel as ints: any nonzero value means true, which matches the 1 or 0
                // the Proxy writes. For example, a received 1 gives true and 0 gives false.
                case TRANSACTION_setEnabled: {
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The boolean result is written as 1 or 0 after the header, and the Proxy reads it
                // back with a nonzero test.
                case TRANSACTION_isEnabled: {
                    boolean _result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // This uses the same callback decoding as addCallback, dispatched to
                // unregisterCallback.
                case TRANSACTION_unregisterCallback: {
                    IBussinessCallback _arg0;
                    _arg0 = IBussinessCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The int flag is read first and the callback binder second, the same order
                // setEnabledWithCallback in Proxy writes them.
                case TRANSACTION_setEnabledWithCallback: {
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    IBussinessCallback _arg1;
                    _arg1 = IBussinessCallback.Stub.asInterface(data.readStrongBinder());
                    setEnabledWithCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The reply map is written the same way as in getAll, with null allowed.
                case TRANSACTION_getSettings: {
                    Map _result = getSettings();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                // The three reads follow the Proxy's write order. For example, setOption("k", 3,
                // true) arrives as "k", then 3, then 1, which decodes to true.
                case TRANSACTION_setOption: {
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    setOption(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // The name may arrive as null if the caller passed null.
                case TRANSACTION_setName: {
                    String _arg0;
                    _arg0 = data.readString();
                    setName(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeItem: {
                    String _arg0;
                    _arg0 = data.readString();
                    removeItem(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // setActive decodes its flag the same way as setEnabled.
                case TRANSACTION_setActive: {
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    setActive(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The token string is written after the header and may be null.
                case TRANSACTION_getToken: {
                    String _result = getToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // readLong reads all 64 bits, so a value such as 5000000000, which is above
                // Integer.MAX_VALUE, arrives intact.
                case TRANSACTION_putLong: {
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    putLong(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_save: {
                    save();
                    reply.writeNoException();
                    return true;
                }
                // The first string is the key and the second the new value. Swapping the two reads
                // would swap their meaning without any error.
                case TRANSACTION_replace: {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = replace(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The key string may be null. The boolean answer goes back as 1 or 0.
                case TRANSACTION_hasKey: {
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = hasKey(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The int reaches setMode without any bound check at this layer.
                case TRANSACTION_setMode: {
                    int _arg0;
                    _arg0 = data.readInt();
                    setMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refresh: {
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                // removeSetting uses the same one-string decoding as remove, under code 30.
                case TRANSACTION_removeSetting: {
                    String _arg0;
                    _arg0 = data.readString();
                    removeSetting(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The count is written as a plain int with no clamping.
                case TRANSACTION_getCount: {
                    int _result = getCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Code 32, the top of the token-check range, is still covered by enforceInterface.
                case TRANSACTION_isReady: {
                    boolean _result = isReady();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for others. A Proxy that sees false falls back to the
            // default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        // 远程调用代理，远程调用失败时转交默认实现
        private static class Proxy implements IAppModuleInterface {

            /**
             * Holds the binder given to asInterface. Every call transacts through it, and asBinder
             * returns it so the Proxy can itself be written into a Parcel.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {

                this.remote = iBinder;
            }

            /**
             * Both Parcels come from the shared pool through obtain and go back in finally, even
             * when transact or readException throws, so a failed call does not leak them. Flags 0
             * makes the call synchronous, and transact blocks until the service replies.
             */
            @Override
            public Map getAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getAll, data, reply, ((int) 0));
                    // False means the service did not handle the code. Only in that case, and only
                    // once a default has been set, does the default answer instead of the reply
                    // being read.
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().getAll();
                    }
                    // readException rethrows an exception the service wrote into the reply. On
                    // success it consumes the header that writeNoException wrote.
                    reply.readException();
                    Map _result;
                    // Uses the Proxy class's loader to rebuild map values, which mirrors the Stub
                    // side's use of its own loader.
                    ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                    // The result is read before finally recycles the reply, because a recycled
                    // Parcel must not be read.
                    _result = reply.readHashMap(cl);
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * _token carries the key argument.
             */
            @Override
            public void load(String _token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string written here is what TRANSACTION_load in onTransact reads back
                    // with readString.
                    data.writeString(_token);
                    boolean _status = remote.transact(Stub.TRANSACTION_load, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().load(_token);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Calls with no arguments write only the token, and their reply holds only the header.
             */
            @Override
            public void clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_clear, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().clear();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the string after the header, which may be null.
             */
            @Override
            public java.lang.String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getName, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().getName();
                    }
                    reply.readException();
                    String _result;
                    _result = reply.readString();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The binder goes into the Parcel, and the service gets its own wrapper around it.
             */
            @Override
            public void addCallback(com.ralberen.biz.IBussinessCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The conditional avoids calling asBinder on a null callback and sends a null
                    // binder instead.
                    data.writeStrongBinder(((callback != null)
                                                ? (callback.asBinder())
                                                : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_addCallback, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().addCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void remove(String _key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    boolean _status = remote.transact(Stub.TRANSACTION_remove, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().remove(_key);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeMap flattens each entry. Values of a type Parcel cannot write make writeMap
             * throw RuntimeException before anything is sent.
             */
            @Override
            public void putAll(Map _data) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The map is written directly after the token, where the Stub's readHashMap
                    // expects it.
                    data.writeMap(_data);
                    boolean _status = remote.transact(Stub.TRANSACTION_putAll, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().putAll(_data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the same encoding as putAll, under code 8.
             */
            @Override
            public void restore(Map _data) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(_data);
                    boolean _status = remote.transact(Stub.TRANSACTION_restore, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().restore(_data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the same binder encoding as addCallback, under code 9.
             */
            @Override
            public void addListener(com.ralberen.biz.IBussinessCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((callback != null)
                                                ? (callback.asBinder())
                                                : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_addListener, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().addListener(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the same binder encoding as addCallback, under code 10.
             */
            @Override
            public void registerCallback(com.ralberen.biz.IBussinessCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((callback != null)
                                                ? (callback.asBinder())
                                                : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_registerCallback, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * stop carries no arguments.
             */
            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_stop, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().stop();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The flag travels as an int.
             */
            @Override
            public void setEnabled(boolean _enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is written as 1 and false as 0, and the Stub decodes with a nonzero
                    // test.
                    data.writeInt(((_enabled) ? (1) : (0)));
                    boolean _status = remote.transact(Stub.TRANSACTION_setEnabled, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setEnabled(_enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * If the service does not handle the code and no default is set, execution continues
             * to readException on the reply.
             */
            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_isEnabled, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().isEnabled();
                    }
                    reply.readException();
                    boolean _result;
                    // Any nonzero int reads as true.
                    _result = (0 != reply.readInt());
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the same binder encoding as addCallback, under code 14.
             */
            @Override
            public void unregisterCallback(com.ralberen.biz.IBussinessCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((callback != null)
                                                ? (callback.asBinder())
                                                : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The flag and the callback go into one Parcel and one transaction.
             */
            @Override
            public void setEnabledWithCallback(boolean _enabled, IBussinessCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must be written before the binder, because the Stub reads the int
                    // first.
                    data.writeInt(((_enabled) ? (1) : (0)));
                    data.writeStrongBinder(((callback != null)
                                                ? (callback.asBinder())
                                                : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_setEnabledWithCallback, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setEnabledWithCallback(_enabled, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the same map decoding as getAll, under code 16.
             */
            @Override
            public Map getSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getSettings, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().getSettings();
                    }
                    reply.readException();
                    Map _result;
                    ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                    _result = reply.readHashMap(cl);
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Three values are written in a fixed order that the Stub reads back identically.
             */
            @Override
            public void setOption(String _key, int _option, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The key first, then the option int, then the flag as 1 or 0.
                    data.writeString(_key);
                    data.writeInt(_option);
                    data.writeInt(((enabled) ? (1) : (0)));
                    boolean _status = remote.transact(Stub.TRANSACTION_setOption, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setOption(_key, _option, enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The name string is sent as given, including null.
             */
            @Override
            public void setName(String _name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_name);
                    boolean _status = remote.transact(Stub.TRANSACTION_setName, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setName(_name);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * reset carries no arguments.
             */
            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_reset, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().reset();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * removeItem uses the same one-string encoding as remove, under code 20.
             */
            @Override
            public void removeItem(String _key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    boolean _status = remote.transact(Stub.TRANSACTION_removeItem, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().removeItem(_key);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The flag is encoded as 1 or 0, like setEnabled.
             */
            @Override
            public void setActive(boolean _enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((_enabled) ? (1) : (0)));
                    boolean _status = remote.transact(Stub.TRANSACTION_setActive, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setActive(_enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the string the service wrote after the header.
             */
            @Override
            public String getToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getToken, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().getToken();
                    }
                    reply.readException();
                    String _result;
                    _result = reply.readString();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * _data carries the long value for the key.
             */
            @Override
            public void putLong(String _key, long _data) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    // writeLong keeps all 64 bits, matching readLong on the Stub side.
                    data.writeLong(_data);
                    boolean _status = remote.transact(Stub.TRANSACTION_putLong, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().putLong(_key, _data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * save carries no arguments.
             */
            @Override
            public void save() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_save, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().save();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * _data carries newToken and is written second, after the key.
             */
            @Override
            public boolean replace(String _key, String _data) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    data.writeString(_data);
                    boolean _status = remote.transact(Stub.TRANSACTION_replace, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().replace(_key, _data);
                    }
                    reply.readException();
                    boolean _result;
                    _result = (0 != reply.readInt());
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The key is sent as a string, and the answer is decoded from an int.
             */
            @Override
            public boolean hasKey(String _key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    boolean _status = remote.transact(Stub.TRANSACTION_hasKey, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().hasKey(_key);
                    }
                    reply.readException();
                    boolean _result;
                    _result = (0 != reply.readInt());
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * _index is sent unchanged as an int.
             */
            @Override
            public void setMode(int _index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(_index);
                    boolean _status = remote.transact(Stub.TRANSACTION_setMode, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().setMode(_index);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * flush carries no arguments.
             */
            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_flush, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().flush();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * refresh carries no arguments.
             */
            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_refresh, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().refresh();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * removeSetting uses the same one-string encoding as remove, under code 30.
             */
            @Override
            public void removeSetting(String _key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(_key);
                    boolean _status = remote.transact(Stub.TRANSACTION_removeSetting, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        IAppModuleInterface.Stub.getDefaultImpl().removeSetting(_key);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int returned is whatever the service wrote, not adjusted here.
             */
            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getCount, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().getCount();
                    }
                    reply.readException();
                    int _result;
                    _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 32, decoded as a boolean through a nonzero test.
             */
            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_isReady, data, reply, ((int) 0));
                    if (!_status && IAppModuleInterface.Stub.getDefaultImpl() != null) {
                        return IAppModuleInterface.Stub.getDefaultImpl().isReady();
                    }
                    reply.readException();
                    boolean _result;
                    _result = (0 != reply.readInt());
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            // 返回本接口的描述符
            public String getInterfaceDescriptor() {
                // Not part of IAppModuleInterface. It gives holders of a Proxy the descriptor
                // without a transaction.
                return DESCRIPTOR;
            }

            /**
             * Returns the remote binder, so writing this Proxy into a Parcel passes the original
             * service binder onward.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // 远程调用失败时使用的默认实现
            public static IAppModuleInterface sDefaultImpl;
        }

        /**
         * The first non-null call wins. Once a default is stored, later calls return false and
         * leave it in place, and a null argument returns false without changing anything. For
         * example, setDefaultImpl(a) returns true, then setDefaultImpl(b) returns false and a
         * stays.
         */
        public static boolean setDefaultImpl(IAppModuleInterface impl) {
            if (IAppModuleInterface.Stub.Proxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                IAppModuleInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;

        }

        /**
         * Every Proxy method reads this after a transact that returned false. It is null until
         * setDefaultImpl succeeds.
         */
        public static IAppModuleInterface getDefaultImpl() {
            return IAppModuleInterface.Stub.Proxy.sDefaultImpl;
        }

        // Transaction codes counted from FIRST_CALL_TRANSACTION
        static final int TRANSACTION_getAll = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Declared after onTransact uses it, which Java allows for static constants. Being a
         * compile-time constant, it can serve as a case label. Its value, 3, fills the gap between
         * load (2) and getName (4).
         */
        static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 2;
    }

    // 空实现，所有方法什么都不做
    class Default implements IAppModuleInterface {
        /**
         * Every query returns false, 0 or null and every command is a no-op, so installing this
         * through setDefaultImpl makes unhandled calls pass silently with those values.
         */
        @Override
        public boolean hasKey(String key) throws RemoteException {
            return false;
        }

        @Override
        public void load(String key) throws RemoteException {}

        /**
         * Reports no replacement, the same answer as for an unknown key.
         */
        @Override
        public boolean replace(String key, String newToken) throws RemoteException {
            return false;
        }

        @Override
        public void remove(String key) throws RemoteException {}

        /**
         * A caller polling readiness through this default never sees true.
         */
        @Override
        public boolean isReady() throws RemoteException {
            return false;
        }

        @Override
        public void putAll(Map data) throws RemoteException {}

        @Override
        public void refresh() throws RemoteException {}

        @Override
        public void putLong(String key, long newToken) throws RemoteException {}

        @Override
        public void removeSetting(String key) throws RemoteException {}

        @Override
        public void restore(Map data) throws RemoteException {}

        @Override
        public void save() throws RemoteException {}

        @Override
        public void setMode(int index) throws RemoteException {}

        @Override
        public void clear() throws RemoteException {}

        @Override
        public void flush() throws RemoteException {}

        /**
         * Reports zero entries regardless of anything stored elsewhere.
         */
        @Override
        public int getCount() throws RemoteException {
            return 0;
        }

        /**
         * Returns null rather than an empty map, so callers that use getAll through the default
         * must handle null.
         */
        @Override
        public Map getAll() throws RemoteException {
            return null;
        }

        /**
         * getName, getToken and getSettings in this class likewise return null.
         */
        @Override
        public String getName() throws RemoteException {
            return null;
        }

        @Override
        public void addCallback(IBussinessCallback callback) throws RemoteException {}

        @Override
        public void addListener(IBussinessCallback callback) throws RemoteException {}

        @Override
        public void registerCallback(IBussinessCallback callback) throws RemoteException {}

        @Override
        public void stop() throws RemoteException {}

        @Override
        public void setEnabled(boolean enabled) throws RemoteException {}

        /**
         * Reports disabled whatever setEnabled was given, because setEnabled here stores nothing.
         */
        @Override
        public boolean isEnabled() throws RemoteException {
            return false;
        }

        @Override
        public void unregisterCallback(IBussinessCallback callback) throws RemoteException {}

        @Override
        public void setEnabledWithCallback(boolean enabled, IBussinessCallback callback) throws RemoteException {}

        /**
         * Returns null like getAll. Callers that iterate the result must check for null first.
         */
        @Override
        public Map getSettings() throws RemoteException {
            return null;
        }

        @Override
        public void setOption(String key, int option, boolean enabled) throws RemoteException {}

        @Override
        public void setName(String name) throws RemoteException {}

        @Override
        public void reset() throws RemoteException {}

        @Override
        public void removeItem(String key) throws RemoteException {}

        @Override
        public void setActive(boolean enabled) throws RemoteException {}

        @Override
        public String getToken() throws RemoteException {
            return null;
        }

        /**
         * Returns null, so writing this object into a Parcel through asBinder sends a null binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
