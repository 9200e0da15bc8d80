package unnamed;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.subjects.PublishSubject;

/**
 * Base of the app's screens: work bound to the lifecycle stops when the screen's view goes away.
 */
public class BaseFragment extends Fragment {
    private static final String DESTROY_VIEW = "destroy_view";

    // Not a replaying subject: a page whose view is built again binds anew.
    private final PublishSubject<String> lifecycle = PublishSubject.create();

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bindUntilEvent(lifecycle, DESTROY_VIEW);
    }

    @Override
    public void onDestroyView() {
        lifecycle.onNext(DESTROY_VIEW);
        super.onDestroyView();
    }
}
