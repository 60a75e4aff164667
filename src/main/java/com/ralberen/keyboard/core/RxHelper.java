/*
 * Runs work on a background scheduler and delivers results on the Android main thread, taking the
 * schedulers from SchedulerUtil and AndroidSchedulerHolder. asyncTransformer applies that thread
 * switch to any Observable through compose. subscribeAsync wraps a single value, runs
 * callback.process in the background, and hands the result, or null after an error, to
 * callback.onSuccess on the main thread.
 */
package com.ralberen.keyboard.core;

public class RxHelper {

    /**
     * process runs on the background scheduler and onSuccess on the main thread; onSuccess also
     * receives null when process throws.
     */
    public interface ResultCallback<T, S> {
        S process(T input);

        void onSuccess(S result);
    }


    public static <T> rx.Observable.Transformer<T, T> asyncTransformer() {
        return new rx.Observable.Transformer<T, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<T> observable) {
                return observable.subscribeOn(SchedulerUtil.background())
                        .observeOn(AndroidSchedulerHolder.getMainThread());
            }
        };
    }

    /**
     * Maps a value through the callback's transform, or to null without a callback.
     */
    private static final class TransformFunc<T, S>
            implements rx.functions.Func1<T, S> {

        private final ResultCallback<T, S> callback;

        private TransformFunc(ResultCallback<T, S> callback) {
            this.callback = callback;
        }

        @Override
        public S call(T t) {
            // RxJava 1 allows null items, so a null result goes on to onNext like any other.
            return callback != null ? callback.process(t) : null;
        }
    }

    /**
     * Returns at once; the Subscription from subscribe is dropped, so the work cannot be cancelled
     * from here.
     */
    public static <T, S> void subscribeAsync(T data, final ResultCallback<T, S> callback) {
        rx.Observable.just(data)
                .map(new TransformFunc<T, S>(callback))
                .subscribeOn(SchedulerUtil.background())
                .observeOn(AndroidSchedulerHolder.getMainThread())
                .subscribe(new rx.Subscriber<S>() {
                    @Override
                    public void onError(Throwable e) {
                        // On failure the callback still gets onSuccess, with null, so callers
                        // cannot tell an error from a null result.
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(S t) {
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

}
