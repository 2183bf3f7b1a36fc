package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;

import lanrafen.app.SocioCell;

import org.junit.Test;

/**
 * Invite by SMS: contacts with a number are listed and marked, OK texts each marked one (through
 * the sms:// stand-in, which writes an outbox file).
 */
public class InviteScreenTest {

    @Test
    public void sendsTheInviteToMarkedContactsWithANumber() throws Exception {
        File contacts = File.createTempFile("contacts", ".txt");
        File outbox = File.createTempFile("outbox", ".txt");
        Files.write(contacts.toPath(), Arrays.asList("Ann;+100", "Bob", "Cy;+300"), StandardCharsets.UTF_8);
        System.setProperty("pim.contacts", contacts.getPath());
        System.setProperty("sms.outbox", outbox.getPath());
        Emu.app();
        Emu.registerScreen();

        InviteScreen invite = new InviteScreen(BaseScreen.currentScreen);
        BaseScreen.currentScreen.switchTo(invite);
        assertEquals(2, InviteScreen.getContacts(invite).size());

        // unmark all, then mark Cy again: only Cy gets the text
        invite.commandAction(SocioCell.unmarkAllCommand, null);
        InviteScreen.getContacts(invite).setSelected(1, true);
        invite.commandAction(SocioCell.okCommand, null);
        List<String> sent = Collections.emptyList();
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Emu.pause(50);
            sent = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
        }
        assertEquals(Arrays.asList("sms://+300\tinstall social networking application for your mobile."
                + " http://m.appsite.example"), sent);

        // an address book that cannot be read is said over the form
        System.setProperty("pim.contacts", contacts.getPath() + ".missing");
        BaseScreen.currentScreen.switchTo(new InviteScreen(BaseScreen.currentScreen));
        assertEquals("ERROR", ((BaseForm) ScreenCanvas.getCurrentDisplayable(Display.getDisplay(Emu.app()))).getTitle());
    }
}
