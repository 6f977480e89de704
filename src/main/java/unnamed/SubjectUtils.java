package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

public class SubjectUtils {

    /**
     * The old subject is completed only when someone observes it; otherwise it is left open. Null
     * is accepted. A new instance is always returned, and the caller must replace its reference.
     */
    public static <T> PublishSubject<T> renewSubject(PublishSubject<T> subject) {
        //complete the old subject if it has observers, then hand out a fresh one
        if (subject != null && subject.hasObservers()) subject.onComplete();
        return PublishSubject.create();
    }


    /**
     * This works like the PublishSubject version. Observers of the new subject do not see events
     * replayed from the old one.
     */
    public static <T> ReplaySubject<T> renewSubject(ReplaySubject<T> subject) {
        //complete the old subject if it has observers, then hand out a fresh one
        if (subject != null && subject.hasObservers()) subject.onComplete();
        return ReplaySubject.create();
    }

    /**
     * This works like the PublishSubject version. The old subject is completed without error.
     */
    public static CompletableSubject renewSubject(CompletableSubject subject) {
        //complete the old subject if it has observers, then hand out a fresh one
        if (subject != null && subject.hasObservers()) subject.onComplete();
        return CompletableSubject.create();
    }

    /**
     * Callers can substitute their own schedulers through this interface instead of the Android
     * defaults.
     */
    public interface SchedulerProvider {
        /**
         * Provides scheduler for main thread.
         *
         * @return main thread scheduler
         */
        Scheduler mainScheduler();

        /**
         * Provides scheduler for IO operations.
         *
         * @return IO scheduler
         */
        Scheduler ioScheduler();
    }

    public static class DefaultSchedulerProvider implements SchedulerProvider {

        @Override
        public Scheduler mainScheduler() {
            return AndroidSchedulers.mainThread();
        }

        @Override
        public Scheduler ioScheduler() {
            return Schedulers.io();
        }
    }
}
