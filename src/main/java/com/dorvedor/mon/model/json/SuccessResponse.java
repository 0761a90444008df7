/*
 * Gson target for a reply whose "Result" object carries a success flag, an error code and a
 * message; getResponse repackages these with the reply itself as an RmonResponse.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.callback.RmonResponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Data
public class SuccessResponse {

    @SerializedName("Result")
    Result result;

    public void setResult(Result result) {
        this.result = result;
    }

    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class Result {

        @SerializedName("Success")
        private Boolean success;

        @SerializedName("ErrorCode")
        private int errorCode;

        @SerializedName("ErrorMessage")
        private String errorMessage;
    }

    /**
     * result must be non-null here, or reading its fields throws a NullPointerException.
     */
    public RmonResponse<SuccessResponse> getResponse() {
        return new RmonResponse<>(result.getSuccess(), result.getErrorCode(), result.getErrorMessage(), this);
    }

}
