package app.calendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.GPACourse;

import app.listeners.DispatchListener;
import app.ui.CourseAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public class GpaCalculatorFragment extends Fragment implements CourseAdapter.CourseEditListener, CourseAdapter.CourseDeleteListener {
	public static final int INITIAL_INDEX = 0;
	// Sync writes "cgpa" and "totalCredits"; the stored figures are redrawn while a view exists.
	public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
		if (("cgpa".equals(key) || "totalCredits".equals(key)) && getView() != null && isAdded()) {
			requireActivity().runOnUiThread(this::refreshStoredStats);
		}
	};
	public String lastFormattedCgpa;
	public String lastFormattedCredits;
	public TextInputEditText creditHoursInput, currentCgpaInput, currentCreditsInput, targetCgpaInput, semesterCreditsInput, expectedGpaInput, semesterCreditsPredictorInput;
	public AutoCompleteTextView gradeDropdown;
	public MaterialButton addCourseButton, gpaImportButton, calculateGpaButton, clearAllButton, calculateCgpaButton, estimateCgpaButton, predictCgpaButton;
	public RecyclerView coursesRecyclerView;
	public LinearLayout noCoursesText;
	public TextView creditsBeingAddedText, cgpaResultText, currentCgpaDisplay, currentCreditsDisplay, estimateResultText, predictionResultText, gpaResultCardText;
	public View gpaResultCard;
	public List<GPACourse> courses;
	public CourseAdapter courseAdapter;
	public SharedPreferences preferences;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gpa_calculator, container, false);
	}

	@Override
	public final void onDestroyView() {
		// Registration happens per view in onViewCreated, so it is undone here to avoid a second
		// registration when the view is recreated.
		if (preferences != null) preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		preferences = null;
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// refreshStoredStats writes to the view fields, so it is skipped while no view exists.
		if (getView() != null) refreshStoredStats();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialize UI components
		creditHoursInput = view.findViewById(R.id.credit_hours_input);
		gradeDropdown = view.findViewById(R.id.grade_dropdown);
		addCourseButton = view.findViewById(R.id.add_course_button);
		gpaImportButton = view.findViewById(R.id.gpa_import_button);
		calculateGpaButton = view.findViewById(R.id.calculate_gpa_button);
		clearAllButton = view.findViewById(R.id.clear_all_button);
		calculateCgpaButton = view.findViewById(R.id.calculate_cgpa_button);
		coursesRecyclerView = view.findViewById(R.id.courses_recycler_view);
		noCoursesText = view.findViewById(R.id.no_courses_text);
		creditsBeingAddedText = view.findViewById(R.id.credits_being_added_text);
		currentCgpaInput = view.findViewById(R.id.current_cgpa_input);
		currentCreditsInput = view.findViewById(R.id.current_credits_input);
		cgpaResultText = view.findViewById(R.id.cgpa_result_text);

		// Help button
		MaterialButton gpaHelpButton = view.findViewById(R.id.gpa_help_button);
		// The help and import buttons are optional in the layout; the other views are used without
		// null checks.
		if (gpaHelpButton != null) {
			gpaHelpButton.setOnClickListener(new GpaButtonListener(this, 0));
		}

		// Initialize predictive features components
		currentCgpaDisplay = view.findViewById(R.id.current_cgpa_display);
		currentCreditsDisplay = view.findViewById(R.id.current_credits_display);
		targetCgpaInput = view.findViewById(R.id.target_cgpa_input);
		semesterCreditsInput = view.findViewById(R.id.semester_credits_input);
		estimateCgpaButton = view.findViewById(R.id.estimate_cgpa_button);
		estimateResultText = view.findViewById(R.id.estimate_result_text);
		expectedGpaInput = view.findViewById(R.id.expected_gpa_input);
		semesterCreditsPredictorInput = view.findViewById(R.id.semester_credits_predictor_input);
		predictCgpaButton = view.findViewById(R.id.predict_cgpa_button);
		predictionResultText = view.findViewById(R.id.prediction_result_text);

		// Initialize GPA calculator result components
		gpaResultCardText = view.findViewById(R.id.gpa_result_card_text);
		gpaResultCard = view.findViewById(R.id.gpa_result_card);

		// Set up RecyclerView
		courses = new ArrayList<>();
		courseAdapter = new CourseAdapter();
		courseAdapter.editListener = this;
		courseAdapter.deleteListener = this;
		coursesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		coursesRecyclerView.setAdapter(courseAdapter);

		// Set up grade dropdown
		String[] grades = GPACourse.getAvailableGrades();
		String[] gradeDisplayTexts = new String[grades.length];
		for (int i = INITIAL_INDEX; i < grades.length; i++) {
			gradeDisplayTexts[i] = GPACourse.getGradeDisplayText(grades[i]);
		}

		ArrayAdapter<String> gradeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, gradeDisplayTexts);
		gradeDropdown.setAdapter(gradeAdapter);

		// Set up button listeners
		addCourseButton.setOnClickListener(new GpaButtonListener(this, 1));
		if (gpaImportButton != null) gpaImportButton.setOnClickListener(new GpaButtonListener(this, 2));
		calculateGpaButton.setOnClickListener(new GpaButtonListener(this, 3));
		clearAllButton.setOnClickListener(new GpaButtonListener(this, 4));
		calculateCgpaButton.setOnClickListener(new GpaButtonListener(this, 5));

		// Set up predictive features listeners
		estimateCgpaButton.setOnClickListener(new GpaButtonListener(this, 6));
		predictCgpaButton.setOnClickListener(new GpaButtonListener(this, 7));
		// The listener is registered before the first refresh so that later preference changes
		// also update the fields.
		preferences = AppHelper.getAppPrefs(requireContext());
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		refreshStoredStats();

		// Set up listener for data changes
		getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new DispatchListener(this, 2));

		// This runs last because it needs the adapter, the list and every summary view assigned.
		refreshCourseSummary();
	}

	public final void refreshCourseSummary() {
		// Update UI based on course list
		if (courses.isEmpty()) {
			noCoursesText.setVisibility(View.VISIBLE);
			coursesRecyclerView.setVisibility(View.GONE);
			if (gpaResultCard != null) gpaResultCard.setVisibility(View.GONE);
		} else {
			noCoursesText.setVisibility(View.GONE);
			coursesRecyclerView.setVisibility(View.VISIBLE);

			// The sum of getCourseGPA over total credits gives the GPA, e.g. values 36 and 24 over
			// 4 + 3 credits give 60 / 7 ≈ 8.57.
			if (!courses.isEmpty() && gpaResultCard != null && gpaResultCardText != null) {
				double totalPoints = 0, totalCredits = 0;
				for (GPACourse course : courses) {
					totalPoints += course.getCourseGPA();
					totalCredits += course.getCreditHours();
				}

				// Zero total credits would divide by zero, so the card is hidden instead.
				if (totalCredits > 0) {
					double gpa = totalPoints / totalCredits;
					// "#.##" drops trailing zeros, so 8.50 shows as "8.5" and 8.0 as "8".
					DecimalFormat df = new DecimalFormat("#.##");
					gpaResultCardText.setText("GPA: " + df.format(gpa) + "  •  Credits: " + df.format(totalCredits));
					gpaResultCard.setVisibility(View.VISIBLE);
				} else {
					gpaResultCard.setVisibility(View.GONE);
				}
			}
		}

		// Update credits being added summary
		double totalCredits = 0;
		for (GPACourse course : courses) {
			totalCredits += course.getCreditHours();
		}

		if (totalCredits > 0) {
			creditsBeingAddedText.setText(getString(R.string.credits_being_added, totalCredits));
			creditsBeingAddedText.setVisibility(View.VISIBLE);
		} else {
			creditsBeingAddedText.setVisibility(View.GONE);
		}
	}

	public final void refreshStoredStats() {
		SharedPreferences storedPrefs = AppHelper.getAppPrefs(requireContext());
		// The raw map is read because the stored type is not fixed; instanceof Number accepts int,
		// long and float.
		Object storedCgpa = storedPrefs.getAll().get("cgpa");
		float cgpa;
		if (storedCgpa instanceof Number) {
			cgpa = ((Number) storedCgpa).floatValue();
		} else {
			cgpa = Float.NaN;
		}
		// Only values from 0 to 10 are shown. NaN, a missing key and a non-number all fall through
		// to "--".
		if (Float.isFinite(cgpa) && cgpa >= 0.0f && cgpa <= 10.0f) {
			// Locale.US keeps '.' as the separator, so the text compares equal in
			// replaceIfUnchanged, e.g. 8.456 becomes "8.46".
			String formattedCgpa = String.format(Locale.US, "%.2f", cgpa);
			replaceIfUnchanged(currentCgpaInput, lastFormattedCgpa, formattedCgpa);
			// This is recorded even when the field was not overwritten, so a value the user typed
			// stays until it is cleared or matches.
			lastFormattedCgpa = formattedCgpa;
			currentCgpaDisplay.setText(getString(R.string.current_cgpa_display, cgpa));
		} else {
			currentCgpaDisplay.setText("Current CGPA: --");
		}

		// The stored credit total may be an int or a float
		float credits;
		try {
			// getInt throws ClassCastException when a float is stored, and the catch then reads it
			// as a float.
			credits = storedPrefs.getInt("totalCredits", 0);
		} catch (Exception ignored) {
			credits = storedPrefs.getFloat("totalCredits", 0.0f);
		}
		// getInt returns 0 for a missing key, so contains separates a stored 0 from no value.
		if (storedPrefs.contains("totalCredits") && Float.isFinite(credits) && credits >= 0.0f) {
			String formattedCredits = String.format(Locale.US, "%.1f", credits);
			replaceIfUnchanged(currentCreditsInput, lastFormattedCredits, formattedCredits);
			lastFormattedCredits = formattedCredits;
			currentCreditsDisplay.setText(getString(R.string.current_credits_display, credits));
		} else {
			currentCreditsDisplay.setText("Total Credits: --");
		}
	}

	// Only overwrites the field while it is empty or still shows the last stored value
	public static void replaceIfUnchanged(TextInputEditText field, String lastFormattedValue, String nextFormattedValue) {
		Editable editable = field.getText();
		// Null text and whitespace-only text both count as empty.
		String currentValue = editable == null ? "" : editable.toString().trim();
		if (currentValue.isEmpty() || currentValue.equals(lastFormattedValue)) field.setText(nextFormattedValue);
	}
}
