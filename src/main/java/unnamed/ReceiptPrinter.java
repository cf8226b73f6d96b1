package unnamed;

import android.content.Context;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.squareup.otto.Bus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints a receipt on the printer of the connected Pulsar meter: each line goes out as a "|PR"
 * command over the meter link, and the meter's answers reach the bus from the service as
 * MeterCommandEvents for "|PR". Without that link nothing is printed. The receipt comes either as
 * the payment's JSON (its "ticket") or as a Receipt.
 */
public class ReceiptPrinter {

    public ReceiptPrinter(Context context, JSONObject receiptJson, Receipt receipt, Bus bus) {
        List<String> lines = new ArrayList<>();
        lines.add(PrintUtils.center("RECEIPT"));
        lines.add(PrintUtils.divider());
        if (receipt != null) {
            lines.add(PrintUtils.row("Booking", receipt.getBookId()));
            lines.add(PrintUtils.row("From", receipt.getPickup()));
            lines.add(PrintUtils.row("To", receipt.getDestination()));
            lines.add(PrintUtils.row("Fare", PrintUtils.amount(receipt.getCurrencyISO(), receipt.getFare())));
            lines.add(PrintUtils.row("Tip", PrintUtils.amount(receipt.getCurrencyISO(), receipt.getTip())));
            lines.add(PrintUtils.divider());
            lines.add(PrintUtils.row("Total", PrintUtils.amount(receipt.getCurrencyISO(), receipt.getTotal())));
        } else if (receiptJson != null) {
            JSONObject ticket = receiptJson.optJSONObject("ticket");
            if (ticket == null) ticket = receiptJson;
            lines.add(PrintUtils.row("Booking", ticket.optString("bookId")));
            lines.add(PrintUtils.row("Paid by", ticket.optString("paidBy")));
            lines.add(PrintUtils.divider());
            lines.add(PrintUtils.row("Total", PrintUtils.amount(ticket.optString("currencyISO", null), ticket.optDouble("total", 0))));
        }
        lines.add("");

        QUPService service = QUPService.getInstance();
        if (service == null || service.getHardwareConnectionState() != 3) {
            return;
        }
        for (String line : lines) {
            service.requestHardware("|PR" + line, null);
        }
    }
}
