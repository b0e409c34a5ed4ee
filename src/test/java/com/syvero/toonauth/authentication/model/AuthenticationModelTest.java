package com.syvero.toonauth.authentication.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.bean.CheckBankInfoInput;
import com.syvero.toonauth.authentication.bean.SendSmsCodeToBankMobileInput;
import com.syvero.toonauth.authentication.bean.SubmitBankCertInfoInput;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationModelTest {

    @Test
    public void bankCardStepRaisesAPrimaryUserToSeniorOnlyWithTheSmsCode() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.certName = "张三";
        user.certNo = "110101199001011234";
        AuthenticationModel model = new AuthenticationModel();
        CheckBankInfoInput bank = new CheckBankInfoInput();
        bank.setCertName("张三");
        bank.setCertNo("110101199001011234");
        bank.setBankCardNo("6222021234567890128");
        bank.setBankMobile("13900000000");
        String validateId = model.checkBankInfo(bank).toBlocking().single().getValidateId();
        SendSmsCodeToBankMobileInput sms = new SendSmsCodeToBankMobileInput();
        sms.setValidateId(validateId);
        model.sendSmsCodeToBankMobile(sms).toBlocking().single();
        SubmitBankCertInfoInput submit = new SubmitBankCertInfoInput();
        submit.setValidateId(validateId);
        submit.setSmsCode("wrong");
        try {
            model.submitBankCertInfo(submit).toBlocking().single();
            fail();
        } catch (RxError e) {
            assertEquals("L2", user.certLevel);
        }
        submit.setSmsCode(user.lastSms.replaceAll("\\D", ""));
        assertEquals("L3", model.submitBankCertInfo(submit).toBlocking().single().getCertLevel());
        model.newQueryUserAuditStatus().toBlocking().single();
        assertEquals("1", RealNameAuthUtil.getInstance().readRealNameStatus().getCertBankCardStatus());
    }
}
