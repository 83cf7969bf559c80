/*
 * Checks the phone-service XML library from its public entry points. CiscoIPPS.parse turns phone
 * XML into typed objects, and CommandURI.Parse chooses a command class from a URI's prefix. Simple
 * XML's Persister writes responses and errors, and MuLawDecoder expands 8-bit samples to 16-bit
 * PCM. The tests share no state: each builds its input inline and asserts on the result.
 * Robolectric's runner supplies the Android framework classes.
 */
package com.mivodor.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivodor.libs.ipps.CiscoIPExecuteItem;
import com.mivodor.libs.ipps.CiscoIPPS;
import com.mivodor.libs.ipps.CiscoIPPhoneError;
import com.mivodor.libs.ipps.CiscoIPPhoneExecute;
import com.mivodor.libs.ipps.CiscoIPPhoneImageFile;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;
import com.mivodor.libs.ipps.CiscoIPPhoneMenu;
import com.mivodor.libs.ipps.CiscoIPPhoneResponse;
import com.mivodor.libs.ipps.CiscoIPPhoneText;
import com.mivodor.libs.ipps.CiscoIPResponseItem;
import com.mivodor.libs.ipps.CiscoIPStartMedia;
import com.mivodor.libs.ipps.Codec;
import com.mivodor.libs.ipps.CommandDial;
import com.mivodor.libs.ipps.CommandHttp;
import com.mivodor.libs.ipps.CommandInit;
import com.mivodor.libs.ipps.CommandKey;
import com.mivodor.libs.ipps.CommandPlay;
import com.mivodor.libs.ipps.CommandSoftKey;
import com.mivodor.libs.ipps.CommandStreaming;
import com.mivodor.libs.ipps.CommandURI;
import com.mivodor.libs.ipps.InputFlag;
import com.mivodor.libs.ipps.PhoneError;
import com.mivodor.libs.ipps.StreamMode;
import com.mivodor.libs.streaming.MuLawDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void parseReadsEachCommandType() {
        // Input may carry a leading XML= before the root element; the later cases pass bare XML,
        // so both forms are accepted.
        CiscoIPPhoneText text = (CiscoIPPhoneText) CiscoIPPS.parse(
                "XML=<CiscoIPPhoneText><Title>T</Title><Text>Body</Text><Prompt>P</Prompt></CiscoIPPhoneText>");
        assertEquals("Body", text.getText());
        // With no SoftKeyItem elements the collection comes back null rather than empty.
        assertNull(text.getSoftKeyItemCollection());

        CiscoIPPhoneImageFile image = (CiscoIPPhoneImageFile) CiscoIPPS.parse("<CiscoIPPhoneImageFile><Title>I</Title>"
                + "<Prompt>P</Prompt><LocationX>4</LocationX><LocationY>6</LocationY><URL>http://h/i.png</URL></CiscoIPPhoneImageFile>");
        assertEquals("http://h/i.png", image.getURL());
        assertEquals(6, image.getLocationY());

        CiscoIPPhoneMenu menu = (CiscoIPPhoneMenu) CiscoIPPS.parse("<CiscoIPPhoneMenu><Title>M</Title><Prompt>P</Prompt>"
                + "<MenuItem><Name>A</Name><URL>http://h/a</URL></MenuItem><MenuItem><Name>B</Name><URL>Dial:12</URL></MenuItem>"
                + "<SoftKeyItem><Name>Go</Name><URL>Key:1</URL><Position>2</Position></SoftKeyItem></CiscoIPPhoneMenu>");
        // Menu items keep document order: index 1 is the second MenuItem, named B.
        assertEquals("B", menu.getMenuItemCollection().get(1).getName());
        // Each item also exposes its URL already parsed into commandURI; an http URL gives a
        // CommandHttp.
        assertTrue(menu.getMenuItemCollection().get(0).commandURI instanceof CommandHttp);
        assertEquals(2, menu.getSoftKeyItemCollection().get(0).getPosition());

        CiscoIPPhoneInput input = (CiscoIPPhoneInput) CiscoIPPS.parse("<CiscoIPPhoneInput><Title>In</Title><Prompt>P</Prompt>"
                + "<URL>http://h/s</URL><InputItem><DisplayName>Pin</DisplayName><QueryStringParam>pin</QueryStringParam>"
                + "<DefaultValue>0</DefaultValue><InputFlags>P</InputFlags></InputItem></CiscoIPPhoneInput>");
        // The InputFlags text P maps to the enum constant of the same name, and getValue returns
        // the DefaultValue before anything is entered.
        assertEquals(InputFlag.P, input.getInputItemCollection().get(0).getInputFlags());
        assertEquals("0", input.getInputItemCollection().get(0).getValue());

        CiscoIPPhoneExecute execute = (CiscoIPPhoneExecute) CiscoIPPS.parse("<CiscoIPPhoneExecute>"
                + "<ExecuteItem Priority=\"1\" URL=\"http://h/x\"/><ExecuteItem URL=\"Init:Services\"/></CiscoIPPhoneExecute>");
        // Priority attribute 1 maps to EXECUTE_WHEN_IDLE and sets BusyDetect; an item with no
        // Priority falls back to EXECUTE_IMMEDIATELY.
        CiscoIPExecuteItem whenIdle = execute.getExecuteItemCollection().get(0);
        assertEquals(CiscoIPExecuteItem.PriorityType.EXECUTE_WHEN_IDLE, whenIdle.getPriority());
        assertTrue(whenIdle.BusyDetect);
        CiscoIPExecuteItem noPriority = execute.getExecuteItemCollection().get(1);
        assertEquals(CiscoIPExecuteItem.PriorityType.EXECUTE_IMMEDIATELY, noPriority.getPriority());
        // The URL attribute goes through the same URI parse as menu URLs, so Init:Services becomes
        // a CommandInit.
        assertTrue(noPriority.commandURI instanceof CommandInit);

        // The lower-case root startMedia still maps to CiscoIPStartMedia, with the stream's
        // settings split between attributes and child elements.
        CiscoIPStartMedia media = (CiscoIPStartMedia) CiscoIPPS.parse("<startMedia><mediaStream onStopped=\"http://h/s\" "
                + "receiveVolume=\"50\"><type>audio</type><codec>G.711</codec><mode>receive</mode><address>239.1.1.1</address>"
                + "<port>20480</port></mediaStream></startMedia>");
        // The text G.711 maps to Codec.G_711, and receive maps to StreamMode.receive.
        assertEquals(Codec.G_711, media.getMediaStream().getCodec());
        assertEquals(StreamMode.receive, media.getMediaStream().getMode());

        // An unhandled root such as CiscoIPPhoneDirectory yields null, not an exception.
        assertNull(CiscoIPPS.parse("<CiscoIPPhoneDirectory><Title>D</Title></CiscoIPPhoneDirectory>"));
    }

    @Test
    public void parseURIPicksEachCommand() {
        CommandStreaming rx = (CommandStreaming) CommandURI.Parse("RTPMRx:239.1.1.1:20480:80");
        assertTrue(rx.IsReceive && rx.IsMulticast && !rx.IsStop);
        assertEquals("239.1.1.1", rx.Address);
        assertEquals(20480, rx.Port);
        assertEquals(80, rx.Volume);
        // RTPTx:Stop carries no address; it sets IsStop and, being Tx, leaves IsReceive false.
        CommandStreaming txStop = (CommandStreaming) CommandURI.Parse("RTPTx:Stop");
        assertTrue(txStop.IsStop && !txStop.IsReceive);

        assertEquals(CommandInit.Init.Services, ((CommandInit) CommandURI.Parse("Init:Services")).Type);
        assertEquals("5", ((CommandKey) CommandURI.Parse("Key:5")).getKey());
        // A blank after Dial: is dropped, so Dial: 5551234 yields the number 5551234.
        assertEquals("5551234", ((CommandDial) CommandURI.Parse("Dial: 5551234")).URL);
        // Http URLs are kept whole, with their port and query string.
        assertEquals("http://h:8080/x?a=b", ((CommandHttp) CommandURI.Parse("http://h:8080/x?a=b")).URL);
        assertEquals("file.raw", ((CommandPlay) CommandURI.Parse("Play:file.raw")).RawFile);

        // SoftKey:Dial:123 splits into the key name Dial and the number 123.
        CommandSoftKey dial = (CommandSoftKey) CommandURI.Parse("SoftKey:Dial:123");
        assertEquals(CommandSoftKey.SoftKey.Dial, dial.SoftKeyName);
        assertEquals("123", dial.Number);
        CommandSoftKey exit = (CommandSoftKey) CommandURI.Parse("SoftKey:Exit");
        // SoftKey:Exit has no number part and is not counted as a dial or EditDial key.
        assertTrue(exit.SoftKeyName == CommandSoftKey.SoftKey.Exit && !exit.IsDialOrEditDial);

        // An unknown prefix such as Notify gives null.
        assertNull(CommandURI.Parse("Notify:x"));
    }

    @Test
    public void responseAndErrorAreWrittenAsPhoneXml() throws Exception {
        // The first item goes in through the constructor and the second through Add, and both are
        // written in that order.
        CiscoIPPhoneResponse response = new CiscoIPPhoneResponse(new CiscoIPResponseItem("0", "Success", "Key:1"));
        response.Add(new CiscoIPResponseItem("1", "Failed", "Dial:2"));
        StringWriter out = new StringWriter();
        new Persister().write(response, out);
        // This is Persister's default layout: a three-space indent, newlines between elements, no
        // XML declaration, and each item's fields written as attributes.
        assertEquals("<CiscoIPPhoneResponse>\n   <ResponseItem Status=\"0\" Data=\"Success\" URL=\"Key:1\"/>\n"
                + "   <ResponseItem Status=\"1\" Data=\"Failed\" URL=\"Dial:2\"/>\n</CiscoIPPhoneResponse>", out.toString());

        out = new StringWriter();
        new Persister().write(new CiscoIPPhoneError(PhoneError.AUTH_ERROR, "Not allowed"), out);
        // PhoneError.AUTH_ERROR is written as Number="4", and the message becomes the element's
        // text.
        assertEquals("<CiscoIPPhoneError Number=\"4\">Not allowed</CiscoIPPhoneError>", out.toString());
    }

    @Test
    public void muLawDecodesToLittleEndianLinear() {
        byte[] pcm = MuLawDecoder.process(new byte[] {(byte) 0xFF, 0x7F, 0x00, (byte) 0x80});
        // Each input byte becomes two output bytes, low byte first. 0xFF and 0x7F are the two
        // mu-law zeros. 0x00 is the most negative code, -32124 (0x8284), and 0x80 the most
        // positive, 32124 (0x7D7C).
        assertArrayEquals(new byte[] {0, 0, 0, 0, (byte) 0x84, (byte) 0x82, 0x7C, 0x7D}, pcm);
    }
}
