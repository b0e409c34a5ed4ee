/*
 * Runs one request/reply exchange on its own thread: it opens a plain or TLS socket to a host and
 * port taken from app resources, sends the request as one text line, reads one reply line and
 * posts the outcome to an Android Handler. The builder-style setters must be called before
 * start(), because run() reads the handler, request and result class fields directly. Success is
 * posted with what 100001 and the reply parsed into the result class. Failure is posted with what
 * 100000 and either the server's result text or an empty string.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public class SocketClient extends Thread
{
    /**
     * When no handler is set, postMessage drops every outcome, so the thread runs but nobody is
     * told the result.
     */
    private Handler handler = null;
    /**
     * Gson target type for the whole reply on the success path; it is only used when the reply's
     * result field is empty.
     */
    private Class resultClass = null;
    private String request = "";

    private final Context context;
    private String host;
    private int port;
    private boolean useSsl;

    /**
     * Each resource is read on its own, so a missing one falls back without affecting the others.
     */
    public SocketClient(Context context)
    {
        this.context = context;
        try
        {
            this.host = context.getResources().getString(R.string.business_ip);
        }
        catch (Exception e)
        {
            this.host = "";
        }
        try
        {
            this.port = context.getResources().getInteger(R.integer.business_port);
        }
        catch (Exception e)
        {
            // Default port used when the business_port integer resource cannot be read.
            this.port = 14000;
        }
        try
        {
            // A true value of the without_safe_flag resource selects the TLS branch of
            // sendAndReceive; a missing resource means a plain socket.
            this.useSsl = context.getResources().getBoolean(R.bool.without_safe_flag);
        }
        catch (Exception e)
        {
            this.useSsl = false;
        }
    }

    /**
     * Returns the first reply line, or an empty string as soon as any step fails; run() treats the
     * empty string as a failure.
     */
    private String sendAndReceive()
    {
        StringBuilder sb = new StringBuilder("");
        Socket socket = null;
        // TLS setup loads the c2 and rootrsa raw resources as key stores and builds the trust
        // managers from the rootrsa store (rks), so server certificates are checked against it.
        if (useSsl)
        {
            SSLContext ssl = null;
            KeyManagerFactory kmf = null;
            TrustManagerFactory tmf = null;
            try
            {
                ssl = SSLContext.getInstance("SSL");
                kmf = KeyManagerFactory.getInstance("");
                tmf = TrustManagerFactory.getInstance("");
            }
            catch (NoSuchAlgorithmException e)
            {
                return "";
            }
            KeyStore tks = null;
            KeyStore rks = null;
            try
            {
                tks = KeyStore.getInstance("");
                rks = KeyStore.getInstance("");
            }
            catch (KeyStoreException e)
            {
                return "";
            }
            try
            {
                InputStream is = context.getResources().openRawResource(R.raw.c2);
                tks.load(is, "".toCharArray());

                is = context.getResources().openRawResource(R.raw.rootrsa);
                rks.load(is, "".toCharArray());
            }
            catch (IOException | NoSuchAlgorithmException | CertificateException e)
            {
                return "";
            }
            try
            {
                kmf.init(null, "".toCharArray());
                tmf.init(rks);
            }
            catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e)
            {
                return "";
            }
            try
            {
                // A null SecureRandom makes SSLContext use its default randomness source.
                ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            }
            catch (KeyManagementException e)
            {
                return "";
            }
            try
            {
                socket = ssl.getSocketFactory().createSocket(host, port);
            }
            catch (Exception e)
            {
                return "";
            }
        }
        else
        {
            try
            {
                socket = new Socket(host, port);
            }
            catch (Exception e)
            {
                return "";
            }
        }
        try
        {
            // A 3000 ms read timeout: a readLine that waits longer throws SocketTimeoutException,
            // an IOException, which the catch at the read turns into an empty result.
            socket.setSoTimeout(3000);
        }
        catch (SocketException e)
        {
            return "";
        }
        BufferedReader br = null;
        PrintStream ps = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            ps = new PrintStream(socket.getOutputStream());
        }
        catch (IOException e)
        {
            return "";
        }
        // println adds a line terminator, so the server receives the request as one line.
        ps.println(request);
        String line = "";
        try
        {
            // Only the first line is read, so a reply must fit on a single line.
            line = br.readLine();
        }
        catch (IOException e)
        {
            return "";
        }
        // A null line (server closed without replying) and an empty line both take the failure
        // path.
        if (line != null && !line.isEmpty())
        {
            sb.append(line);
            try
            {
                br.close();
            }
            catch (IOException e)
            {
                return "";
            }
            ps.close();
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                return "";
            }
            return sb.toString();
        }
        return "";
    }

    private void postMessage(int id, Object message)
    {
        if (handler != null)
        {
            Message m = new Message();
            m.what = id;
            m.obj = message;
            handler.sendMessage(m);
        }
    }

    /**
     * Setters return this so calls can be chained before start().
     */
    public SocketClient setHandler(Handler handler)
    {
        this.handler = handler;
        return this;
    }

    public SocketClient setResultClass(Class cls)
    {
        this.resultClass = cls;
        return this;
    }

    public SocketClient setRequest(String json)
    {
        this.request = json;
        return this;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            String str = sendAndReceive();
            if (TextUtils.isEmpty(str))
            {
                postMessage(100000, "");
            }
            else
            {
                Gson gson = new Gson();
                // The reply is parsed a first time only to read Data.result. A reply without Data
                // throws NullPointerException, which the outer catch reports as a 100000 failure
                // with an empty string.
                String result = gson.fromJson(str, SocketResponseForm.class).Data.result;
                // an empty result field means success; the whole response is parsed into the result class
                if ("".equals(result))
                {
                    postMessage(100001, gson.fromJson(str, resultClass));
                }
                else
                {
                    // A reply with no result field also lands here, because "".equals(null) is
                    // false, so the message object is null.
                    postMessage(100000, result);
                }
            }
        }
        catch (Exception e)
        {
            // Malformed JSON and any other runtime error end as a 100000 failure with an empty
            // string.
            postMessage(100000, "");
        }
    }
}
