/*
 * Declares the four server calls: email uniqueness check, firmware authorization, login and
 * registration. Each returns an RmonResponse carrying a success flag, error code, message and a
 * typed payload; DorveDorConnector implements it.
 */
package com.dorvedor.mon.network.api;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.json.LoginResponse;
import com.dorvedor.mon.model.json.Register;
import com.dorvedor.mon.model.json.SuccessResponse;

import java.io.IOException;

public interface ServerApi {
    RmonResponse<SuccessResponse> emailAlreadyExists(String email);

    RmonResponse<AuthorizationResponse> getFirmwareAuthorization(String universalId, String packageName) throws IOException;

    RmonResponse<LoginResponse> login(String username, String password, String ipAddress);

    RmonResponse<SuccessResponse> registerUser(Register register);
}
