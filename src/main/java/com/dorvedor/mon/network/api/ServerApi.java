package com.dorvedor.mon.network.api;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.json.LoginResponse;
import com.dorvedor.mon.model.json.Register;
import com.dorvedor.mon.model.json.SuccessResponse;

import java.io.IOException;

/**
 * Calls report failure inside the RmonResponse; only firmware authorization declares IOException.
 */
public interface ServerApi {
    RmonResponse<SuccessResponse> emailAlreadyExists(String str);

    RmonResponse<AuthorizationResponse> getFirmwareAuthorization(String str, String str2) throws IOException;

    RmonResponse<LoginResponse> login(String str, String str2, String str3);

    RmonResponse<SuccessResponse> registerUser(Register register);
}
