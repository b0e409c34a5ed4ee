/*
 * Runs the management client end to end against a ShieldRig: registration and login, then, with
 * keys made by the SM2 and RSA business models on the same rig, lookups of public key info,
 * recorded certificates and the sign log, ending with certificate logout. Order matters because
 * each step uses state left by earlier ones: the user exists before login, a key before getInfo, a
 * recorded certificate before genCert and getCert, and two signatures before the sign list is
 * counted. done turns login-style listeners into ok or err: strings.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import static org.junit.Assert.assertEquals;
import static quatetix.saas.mobileshield.sdk.ShieldRig.await;
import static quatetix.saas.mobileshield.sdk.ShieldRig.loop;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quatetix.saas.mobileshield.sdk.ShieldRig;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;
import shield.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class PostModelimplTest {

    private static String done(Consumer<ILoginReturnListener> call) {
        // The listener writes into a one-element array because an anonymous class can capture only
        // effectively final locals; loop returns what was written.
        final String[] out = new String[1];
        call.accept(new ILoginReturnListener() {
            @Override
            public void onSuccess() {
                out[0] = "ok";
            }

            @Override
            public void onError(String error) {
                out[0] = "err:" + error;
            }
        });
        return loop(() -> out[0]);
    }

    @Test
    public void managementCallsReturnWhatTheServersHold() throws Exception {
        ShieldRig rig = new ShieldRig();
        PostModelimpl post = new PostModelimpl(rig.context, "c1", "s1");
        // The name is free before registration and reported as EXISTS after it.
        assertEquals("ok", done(l -> post.canRegisterUser("frank", l)));
        assertEquals("ok", done(l -> post.register("frank", "pw", "Luzhou Co", "13800000000", "f@example.com", l)));
        assertEquals("err:" + ManagementServer.EXISTS, done(l -> post.canRegisterUser("frank", l)));
        assertEquals("ok", done(l -> post.login("frank", "pw", l)));
        assertEquals("err:" + ManagementServer.WRONG_PASSWORD, done(l -> post.login("frank", "bad", l)));
        // A client built with a different third argument is refused even with the right password.
        assertEquals("err:" + ManagementServer.REFUSED,
                done(l -> new PostModelimpl(rig.context, "c1", "other").login("frank", "pw", l)));

        BusinessModelSM2impl model = new BusinessModelSM2impl(rig.context, "c1", "s1");
        // Built with the same rig and arguments as post, so the key lands on the servers that post
        // queries.
        String key = await(l -> model.generateKey(256, "frank", "1234", "CN=frank", l));
        final Object[] info = new Object[1];
        post.getInfo("frank", 256, "SM2", new IInfoListener() {
            @Override
            public void onSuccess(InfoBaseDataBean data) {
                info[0] = data.info.publicKey;
            }

            @Override
            public void onError(String error) {
                info[0] = error;
            }
        });
        // getInfo's publicKey equals the Base64 value that generateKey returned after ok:.
        assertEquals(key, "ok:" + loop(() -> info[0]));

        // Records a Base64 sign certificate for the SM2 key; genCert and getCert must then return
        // it unchanged.
        assertEquals("ok", done(l -> post.recordCert("frank", 256, "SM2", 1, "", "U0lHTg==", "", l)));
        assertEquals("ok:U0lHTg==", await(l -> model.genCert(256, "frank", "1234", l)));
        final CertInfoDataBean[] cert = new CertInfoDataBean[1];
        post.getCert("frank", 256, "SM2", new ICertInfoReturnListener() {
            @Override
            public void onSuccess(CertInfoDataBean data) {
                cert[0] = data;
            }

            @Override
            public void onError(String error) {
            }
        });
        assertEquals("U0lHTg==", loop(() -> cert[0]).info.signCert);

        BusinessModelRSAimpl rsa = new BusinessModelRSAimpl(rig.context, "c1", "s1");
        // An RSA key for the same user, so a certificate can be recorded under RSA at 1024 bits.
        await(l -> rsa.generateKey(1024, "frank", "1234", "CN=frank", l));
        assertEquals("ok", done(l -> post.recordCert("frank", 1024, "RSA", 1, "", "UlNB", "", l)));
        final Object[] lists = new Object[2];
        post.getCertInfo("frank", 256, "SM2", new ICertListReturnListener() {
            @Override
            public void onSuccess(CertBaseDataBean data) {
                lists[0] = data;
            }

            @Override
            public void onError(String error) {
            }
        });
        Set<String> certs = new HashSet<>();
        // Though the request names SM2 at 256 bits, the list holds both certificates; a set of
        // type:cert strings makes their order irrelevant.
        for (CertBaseDataBean.Cert c : loop(() -> (CertBaseDataBean) lists[0]).info.list)
            certs.add(c.type + ":" + c.signCert);
        // The RSA entry's type carries the bit length, RSA1024, while the SM2 entry's is SM2
        // alone.
        assertEquals(new HashSet<>(Arrays.asList("SM2:U0lHTg==", "RSA1024:UlNB")), certs);
        // Two signatures whose results are ignored; only their count in the sign list read next
        // matters.
        await(l -> model.sign(256, "frank", "1234", new byte[32], l));
        await(l -> model.sign(256, "frank", "1234", new byte[32], l));
        post.getSignInfoList("frank", new ISignInfoListReturnListener() {
            @Override
            public void onSuccess(SignInfoListDataBean data) {
                lists[1] = data;
            }

            @Override
            public void onError(String error) {
            }
        });
        assertEquals(2, loop(() -> (SignInfoListDataBean) lists[1]).info.list.size());
        // After logoutCert, genCert no longer returns the recorded certificate and fails with an
        // error code.
        assertEquals("ok:", await(l -> model.logoutCert(256, "frank", l)));
        assertEquals("err:0X00110000", await(l -> model.genCert(256, "frank", "1234", l)));
        rig.close();
    }
}
