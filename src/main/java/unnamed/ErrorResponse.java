package unnamed;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error") private String error;

    @SerializedName("message") private String message;

    /**
     * True only when StringUtils.isNotEmpty holds for both error and message; one alone is not enough.
     */
    public boolean hasError() {
        return StringUtils.isNotEmpty(error) && StringUtils.isNotEmpty(message);
    }

}
