package unnamed;

import com.malwarebytes.antiscam.common.remote.MyAccountError;

import javax.annotation.Nullable;

/**
 * success and error are separate fields, and getError() may return null.
 */
public class ResponseBase {

    @JsonField(name = "success")
    private boolean success;

    @JsonField(name = "error")
    private MyAccountError error;

    @Nullable
    public MyAccountError getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
