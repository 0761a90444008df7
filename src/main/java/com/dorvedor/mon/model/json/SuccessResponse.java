package com.dorvedor.mon.model.json;

import com.c.a.a.c;
import com.dorvedor.mon.callback.RmonResponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Data
public class SuccessResponse {

    @c(a = "Result")
    Result result;

    public void setResult(Result result) {
        this.result = result;
    }

    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class Result {

        @c(a = "Success")
        private Boolean success;

        @c(a = "ErrorCode")
        private int errorCode;

        @c(a = "ErrorMessage")
        private String errorMessage;
    }

    /**
     * result must be set first, or this throws NullPointerException.
     */
    public RmonResponse<SuccessResponse> getResponse() {
        return new RmonResponse<>(result.getSuccess(), result.getErrorCode(), result.getErrorMessage(), this);
    }

}
