package result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

/**
 * Maps an input to a launch intent, and the returned intent and result code to an output. Inputs
 * arrive as Object, so subclasses cast them.
 */
public abstract class ResultContract<I, O> {
    public abstract Intent createIntent(ComponentActivity context, Object input);

    // Returns a result that needs no launch, or null when the launch is needed
    public Result getSynchronousResult(ComponentActivity context, Object input) {
        return null;
    }

    public abstract Object parseResult(Intent intent, int resultCode);

    /**
     * Wrapper that lets a returned result differ from the null meaning a launch is needed.
     */
    public static final class Result<T> {
        public final T value;

        public Result(T value) {
            this.value = value;
        }
    }
}
