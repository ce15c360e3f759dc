/*
 * Tracks mess spending. Bills come from a camera preview or a picked image, ML Kit reads their
 * text, and the largest plausible amount prefills a confirmation dialog. Confirmed and manual
 * entries are saved with DispatchRunnable on a single-thread executor, which also runs the first
 * ledger load. The month of the last visit is kept in "MessTrackerPrefs" to announce a new month.
 * Launchers, database, executor and prefs are set up in onCreate, before onViewCreated reads them.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.MessExpense;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.ExpenseAdapter;
import app.dispatch.DispatchRunnable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import tk.fenrenix.vtopchennai.R;

public class MessTrackerFragment extends Fragment {
    public static final int DEFAULT_CODE = 0;
    /** An amount with paise as bills print it ("1, 250.50"), so dates and bill numbers are not read as one. */
    public static final Pattern BILL_AMOUNT = Pattern.compile("(\\d[\\d, ]*\\.\\d{1,2})");

    public RecyclerView expensesList;
    public TextView balanceView, dailyLimitView;
    public ExpenseAdapter expenseAdapter;
    public AppDatabase database;
    /**
     * A single thread runs database tasks one at a time in submission order, so a save queued
     * later runs after the initial load.
     */
    public ExecutorService executor;
    public SharedPreferences prefs;

    /**
     * Activity Result launchers must be registered before the fragment starts, which is why they
     * are created in onCreate.
     */
    public ActivityResultLauncher<Void> cameraLauncher;
    public ActivityResultLauncher<String> uploadLauncher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mess_tracker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen stays clear of the status bar and of the bottom navigation laid over it.
        AppHelper.padForInsets(this, view);

        balanceView = view.findViewById(R.id.text_view_balance);
        dailyLimitView = view.findViewById(R.id.text_view_daily_limit);
        expensesList = view.findViewById(R.id.recycler_view_expenses);

        MaterialButton scanButton = view.findViewById(R.id.button_scan_bill);
        MaterialButton uploadButton = view.findViewById(R.id.button_upload_bill);

        scanButton.setOnClickListener(new ActionClickListener2(this, 0));
        uploadButton.setOnClickListener(new ActionClickListener2(this, 1));
        ((MaterialButton) view.findViewById(R.id.button_manual_override)).setOnClickListener(new ActionClickListener2(this, 2));
        ((FloatingActionButton) view.findViewById(R.id.fab_add_manual)).setOnClickListener(new ActionClickListener2(this, 3));

        expenseAdapter = new ExpenseAdapter();
        expensesList.setLayoutManager(new LinearLayoutManager(requireContext()));
        expensesList.setAdapter(expenseAdapter);

        // Only the month field (0 to 11) is stored and compared, not the year.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int lastResetMonth = prefs.getInt("last_reset_month", -1);
        // On the first run the stored value is -1, so no toast appears. The current month is
        // written either way.
        if (lastResetMonth != -1 && lastResetMonth != currentMonth) {
            Toast.makeText(requireContext(), "New Month! Balance Allowance Reset.", Toast.LENGTH_LONG).show();
        }
        prefs.edit().putInt("last_reset_month", currentMonth).apply();

        // The ledger load runs on the executor, off the main thread.
        executor.execute(new ExpenseTask(this, 0));

        view.findViewById(R.id.card_balance).setOnClickListener(new ActionClickListener2(this, 4));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = AppDatabase.getInstance(requireContext());
        executor = Executors.newSingleThreadExecutor();
        prefs = requireContext().getSharedPreferences("MessTrackerPrefs", Context.MODE_PRIVATE);

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), new ImageResultHandler(this, 0));

        uploadLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ImageResultHandler(this, 1));
    }

    public final void uploadBill(InputImage imageUri) {
        // Recognition is asynchronous, so both listeners check isAdded before touching the UI. The
        // amount search starts at 0, so a bill with no match shows 0. The balance is passed as 0,
        // which leaves the balance field blank.
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(imageUri).addOnSuccessListener(text -> { if (isAdded()) confirmExpense(text.getText(), (float) parseLargestAmount(text.getText(), BILL_AMOUNT, 0), 0); }).addOnFailureListener(e -> { if (isAdded()) Toast.makeText(requireContext(), "Failed to read the bill", Toast.LENGTH_SHORT).show(); });
    }

    /**
     * The timestamp is taken now, the location is fixed to "Mess", and the write runs on the
     * executor.
     */
    public final void saveManualExpense(String summary, float amount, float balance) {
        MessExpense expense = new MessExpense();
        expense.amount = amount;
        expense.balanceRemaining = balance;
        expense.itemsSummary = summary;
        expense.date = System.currentTimeMillis();
        expense.location = "Mess";

        executor.execute(new DispatchRunnable(21, this, expense));
    }

    public final void confirmExpense(String itemsData, float amt, float bal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Confirm Expense");

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_mess_expense, null);
        EditText amountInput = dialogView.findViewById(R.id.edit_text_amount);
        EditText balanceInput = dialogView.findViewById(R.id.edit_text_balance);
        EditText itemsInput = dialogView.findViewById(R.id.edit_text_items);

        amountInput.setText(String.valueOf(amt));
        // Only a positive balance is prefilled, so scanned bills leave the field for the user.
        if (bal > 0) balanceInput.setText(String.valueOf(bal));
        itemsInput.setText(itemsData);

        builder.setView(dialogView);

        builder.setPositiveButton("Add", new DialogActionListener(this, amountInput, balanceInput, itemsInput, 0));

        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public static double parseLargestAmount(String text, Pattern p, double currentMax) {
        Matcher m = p.matcher(text);
        // Every match is checked in turn. For "Date 12.05 Total 1, 250.50", 12.05 is kept first,
        // then replaced by 1250.5.
        while (m.find()) {
            try {
                // Commas and spaces are removed before parsing: "1, 250.50" becomes "1250.50".
                String clean = m.group(1).replace(",", "").replace(" ", "");
                double val = Double.parseDouble(clean);
                // A value replaces the maximum only if it is strictly larger and below 50000; a
                // match of 50000 or more never wins.
                if (val > currentMax && val < 50000) currentMax = val;
            } catch (Exception ignored) {}
        }
        return currentMax;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but takes no new ones.
        if (executor != null) executor.shutdown();
    }
}
