package unnamed;

public class ErrorResponse {

    @cfo(a = "error") private String error;

    @cfo(a = "message") private String message;

    /**
     * True only when ctq.c holds for both error and message; one alone is not enough.
     */
    public boolean hasError() {
        return ctq.c(error) && ctq.c(message);
    }

}
