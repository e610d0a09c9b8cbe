// Stand-in for the host SDK.
package com.instabug.library.core.eventbus.coreeventbus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public final class SDKCoreEventSubscriber {
    /**
     * Public so tests push events directly; a PublishSubject delivers each onNext synchronously on
     * the caller's thread.
     */
    public static final PublishSubject<SDKCoreEvent> events = PublishSubject.create();

    public static Disposable subscribe(Consumer<SDKCoreEvent> consumer) {
        return events.subscribe(consumer);
    }
}
