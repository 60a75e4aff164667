/*
 * Retrofit calls get with each service method's return type. Only Observable types get an Adapter,
 * which keeps the body type and whether the whole Response is wanted. adapt wraps the Call in an
 * Observable that does nothing until subscribed. Each subscription executes a clone of the call
 * and then either emits one item and completes, or emits one error.
 */
package com.cyralin.llibrary.download.rxjava;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Retrofit 调用适配：接口方法可返回 RxJava 1 的 {@code Observable<T>}（T 为响应体的类型，
 * 非 2xx 时以 {@link HttpException} 结束）或 {@code Observable<Response<T>>}（原样交出响应）。
 * 每次订阅执行一次请求（在订阅所在的线程上同步执行）。
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    private RxCallAdapterFactory() {
    }

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next registered factory for any type that is not an
        // Observable.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        // Example: Observable<User> gives an Adapter for User with wholeResponse false, while
        // Observable<Response<User>> gives one for User with wholeResponse true. A raw Observable
        // or a raw Response throws IllegalStateException.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo>");
            }
            return new Adapter(getParameterUpperBound(0, (ParameterizedType) observableType), true);
        }
        return new Adapter(observableType, false);
    }

    private static final class Adapter implements CallAdapter<Object, Observable<?>> {

        private final Type responseType;
        private final boolean wholeResponse;

        Adapter(Type responseType, boolean wholeResponse) {
            this.responseType = responseType;
            this.wholeResponse = wholeResponse;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(final Call<Object> call) {
            return Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // A Call can be executed only once, so each subscription runs its own clone,
                    // which lets the same Observable be subscribed again.
                    Call<Object> running = call.clone();
                    try {
                        Response<Object> response = running.execute();
                        // A subscriber that unsubscribed during the blocking execute receives
                        // nothing.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        if (wholeResponse) {
                            subscriber.onNext(response);
                        } else if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                        } else {
                            // A non-2xx response ends with HttpException and no onCompleted, and
                            // its body is never emitted.
                            subscriber.onError(new HttpException(response));
                            return;
                        }
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        // Fatal errors such as VirtualMachineError are rethrown here instead of
                        // being passed to onError.
                        Exceptions.throwIfFatal(t);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(t);
                        }
                    }
                }
            });
        }
    }
}
