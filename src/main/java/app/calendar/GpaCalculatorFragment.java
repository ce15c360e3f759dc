/*
 * Lets the user build a list of semester courses, typed in or imported from the local database,
 * and works out their GPA. It also works out the CGPA combined with the current standing, the GPA
 * needed to reach a target CGPA, and a predicted CGPA. The stored CGPA and credit total in shared
 * preferences fill the standing fields when the view is created, on resume and whenever either key
 * changes, without overwriting a value the user typed. The course list is shared with
 * CourseAdapter, and each change to it is followed by refreshCourseSummary. The preference
 * listener and any running import are released in onDestroyView.
 */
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.GPACourse;

import app.listeners.DispatchListener;
import app.ui.CourseAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tk.fenrenix.vtopchennai.R;

public class GpaCalculatorFragment extends Fragment implements CourseAdapter.CourseEditListener {
	/**
	 * Start index of the loop that builds the grade display texts.
	 */
	public static final int INITIAL_INDEX = 0;
	// Sync writes "cgpa" and "totalCredits"; the stored figures are redrawn while a view exists.
	public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
		// Ignores other keys and calls made while no view is attached. The refresh is posted to
		// the UI thread because it writes to views.
		if (("cgpa".equals(key) || "totalCredits".equals(key)) && getView() != null && isAdded()) {
			requireActivity().runOnUiThread(this::refreshStoredStats);
		}
	};
	/**
	 * The text last written into the CGPA and credit fields from preferences. replaceIfUnchanged
	 * uses it to tell an untouched field from one the user edited.
	 */
	public String lastFormattedCgpa;
	public String lastFormattedCredits;
	public TextInputEditText creditHoursInput, currentCgpaInput, currentCreditsInput, targetCgpaInput, semesterCreditsInput, expectedGpaInput, semesterCreditsPredictorInput;
	public AutoCompleteTextView gradeDropdown;
	public MaterialButton addCourseButton, gpaImportButton, calculateGpaButton, clearAllButton, calculateCgpaButton, estimateCgpaButton, predictCgpaButton;
	public RecyclerView coursesRecyclerView;
	public LinearLayout noCoursesText;
	public TextView creditsBeingAddedText, cgpaResultText, currentCgpaDisplay, currentCreditsDisplay, estimateResultText, predictionResultText, gpaResultCardText;
	public View gpaResultCard;
	/**
	 * The same list object is held by courseAdapter, so it is changed in place and never replaced.
	 */
	public List<GPACourse> courses;
	public CourseAdapter courseAdapter;
	public SharedPreferences preferences;
	// The running course import, disposed with the view so its result never reaches a detached
	// fragment.
	public final CompositeDisposable importDisposables = new CompositeDisposable();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gpa_calculator, container, false);
	}

	@Override
	public final void onDestroyView() {
		// The listener is removed before the reference is dropped; otherwise it could not be
		// unregistered later.
		if (preferences != null) preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		preferences = null;
		// clear disposes the running import but keeps the container usable when the next view
		// starts another import.
		importDisposables.clear();
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The view check keeps the refresh from touching fields that do not exist yet.
		if (getView() != null) refreshStoredStats();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tab's content stays clear of the status bar and of the bottom navigation laid over it.
		AppHelper.padForInsets(this, view);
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
		// The help button is optional in the layout.
		if (gpaHelpButton != null) {
			gpaHelpButton.setOnClickListener(v -> showHelp());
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
		// The adapter and the fragment share one list.
		courseAdapter.courses = courses;
		courseAdapter.listener = this;
		coursesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		coursesRecyclerView.setAdapter(courseAdapter);

		// Set up grade dropdown
		String[] grades = GPACourse.getAvailableGrades();
		String[] gradeDisplayTexts = new String[grades.length];
		// The display texts line up index for index with the grade codes.
		for (int i = INITIAL_INDEX; i < grades.length; i++) {
			gradeDisplayTexts[i] = GPACourse.getGradeDisplayText(grades[i]);
		}

		ArrayAdapter<String> gradeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, gradeDisplayTexts);
		gradeDropdown.setAdapter(gradeAdapter);

		// Set up button listeners
		addCourseButton.setOnClickListener(v -> addCourse());
		// The import button is optional too.
		if (gpaImportButton != null) gpaImportButton.setOnClickListener(v -> importCourses());
		calculateGpaButton.setOnClickListener(v -> calculateGpa());
		clearAllButton.setOnClickListener(v -> clearAll());
		calculateCgpaButton.setOnClickListener(v -> calculateCgpa());

		// Set up predictive features listeners
		estimateCgpaButton.setOnClickListener(v -> estimateCgpa());
		predictCgpaButton.setOnClickListener(v -> predictCgpa());
		preferences = AppHelper.getAppPrefs(requireContext());
		// Registered only after preferences is set, so onDestroyView has the instance to
		// unregister from.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		refreshStoredStats();

		// Set up listener for data changes
		getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new DispatchListener(this, 2));

		// With the list still empty, this shows the empty state and hides the result card and the
		// credit line.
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

			if (!courses.isEmpty() && gpaResultCard != null && gpaResultCardText != null) {
				double totalPoints = 0, totalCredits = 0;
				for (GPACourse course : courses) {
					// The summed getCourseGPA values are divided by the summed credits. For
					// example, values totalling 72 over 8 credits give a GPA of 9.
					totalPoints += course.getCourseGPA();
					totalCredits += course.getCreditHours();
				}

				// A list whose credits add up to zero hides the card instead of dividing by zero.
				if (totalCredits > 0) {
					double gpa = totalPoints / totalCredits;
					// "#.##" drops trailing zeros: 9.0 shows as "9" and 8.666 as "8.67".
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

		// The credit line is shown only for a positive total, so an empty list hides it.
		if (totalCredits > 0) {
			creditsBeingAddedText.setText(getString(R.string.credits_being_added, totalCredits));
			creditsBeingAddedText.setVisibility(View.VISIBLE);
		} else {
			creditsBeingAddedText.setVisibility(View.GONE);
		}
	}

	public final void refreshStoredStats() {
		SharedPreferences storedPrefs = AppHelper.getAppPrefs(requireContext());
		// Read through getAll so that a CGPA stored as any numeric type is accepted. A missing or
		// non-numeric value becomes NaN and shows "--".
		Object storedCgpa = storedPrefs.getAll().get("cgpa");
		float cgpa;
		if (storedCgpa instanceof Number) {
			cgpa = ((Number) storedCgpa).floatValue();
		} else {
			cgpa = Float.NaN;
		}
		// Only a finite value from 0 to 10 is written into the field and the display.
		if (Float.isFinite(cgpa) && cgpa >= 0.0f && cgpa <= 10.0f) {
			String formattedCgpa = String.format(Locale.US, "%.2f", cgpa);
			// The field is compared with the previous stored text before lastFormattedCgpa is
			// updated. Swapping these two lines would make every field look untouched.
			replaceIfUnchanged(currentCgpaInput, lastFormattedCgpa, formattedCgpa);
			lastFormattedCgpa = formattedCgpa;
			currentCgpaDisplay.setText(getString(R.string.current_cgpa_display, cgpa));
		} else {
			currentCgpaDisplay.setText("Current CGPA: --");
		}

		// The stored credit total may be an int or a float
		float credits;
		try {
			// getInt throws when the value is stored as a float, and the fallback then reads it
			// with getFloat.
			credits = storedPrefs.getInt("totalCredits", 0);
		} catch (Exception ignored) {
			credits = storedPrefs.getFloat("totalCredits", 0.0f);
		}
		// A missing key also reads as 0, so contains() separates "never synced" from a real total
		// of zero.
		if (storedPrefs.contains("totalCredits") && Float.isFinite(credits) && credits >= 0.0f) {
			// One decimal: 152 credits is written as "152.0".
			String formattedCredits = String.format(Locale.US, "%.1f", credits);
			replaceIfUnchanged(currentCreditsInput, lastFormattedCredits, formattedCredits);
			lastFormattedCredits = formattedCredits;
			currentCreditsDisplay.setText(getString(R.string.current_credits_display, credits));
		} else {
			currentCreditsDisplay.setText("Total Credits: --");
		}
	}

	public final void showHelp() {
		StringBuilder gradePoints = new StringBuilder();
		// Grades are listed in the same order as the dropdown.
		for (String grade : GPACourse.getAvailableGrades()) {
			if (gradePoints.length() > 0) gradePoints.append(", ");
			gradePoints.append(GPACourse.getGradeDisplayText(grade));
		}
		new AlertDialog.Builder(requireContext()).setTitle("GPA Calculator")
				.setMessage("GPA: add each course of the semester with its credits and the grade you expect, or import "
						+ "the synced courses. GPA = sum of (credits × grade points) / sum of credits.\n\n"
						+ "Grade points: " + gradePoints + ".\n\n"
						+ "CGPA: your current CGPA and the credits earned so far (filled in after a sync) are combined "
						+ "with this semester's courses.\n\n"
						+ "Estimate: the GPA needed this semester to reach a target CGPA.\n\n"
						+ "Predict: your CGPA after a semester with the GPA you expect.")
				.setPositiveButton("OK", null).show();
	}

	public final void addCourse() {
		Double credits = readNumber(creditHoursInput);
		// A missing, unreadable, zero or negative credit value marks the field and adds nothing.
		if (credits == null || credits <= 0) {
			creditHoursInput.setError("Enter the course credits");
			return;
		}
		// The dropdown shows display texts such as "A (9)"; parseGrade reads the letter back.
		String grade = GPACourse.parseGrade(gradeDropdown.getText().toString());
		if (grade == null) {
			Toast.makeText(requireContext(), "Select a grade", Toast.LENGTH_SHORT).show();
			return;
		}
		// Appended at the end, so the inserted position is the last index.
		courses.add(new GPACourse(credits, grade));
		courseAdapter.notifyItemInserted(courses.size() - 1);
		// The grade is kept, so several courses with the same grade are quick to enter.
		creditHoursInput.setText("");
		refreshCourseSummary();
	}

	// Courses of the current semester that have credits, from the synced database. A course's
	// grade is its published grade in the cumulative marks; courses without one take the grade
	// chosen in the form as their expected grade, and with none chosen only graded courses come in.
	public final void importCourses() {
		// The default grade is read here on the main thread, before the background work, so the
		// zip function never touches a view.
		String defaultGrade = GPACourse.parseGrade(gradeDropdown.getText().toString());
		AppDatabase database = AppDatabase.getInstance(requireContext().getApplicationContext());
		Single<List<Course>> courseRows = database.coursesDao().getCourses();
		Single<List<CumulativeMark>> cumulativeRows = database.marksDao().getCumulativeMarks();
		// zip waits for both queries, and importedCourses runs on the IO thread. doOnSubscribe
		// puts the subscription into importDisposables, so onDestroyView can cancel it. The result
		// reaches GpaImportCallback on the main thread.
		Single.zip(courseRows, cumulativeRows, (rows, marks) -> importedCourses(rows, marks, defaultGrade))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(importDisposables::add)
				.subscribe(new GpaImportCallback(this));
	}

	// One course per course code: the credits of its components (theory and lab of an embedded
	// course share the code and get one grade) are added up. Rows without credits are left out.
	public static List<GPACourse> importedCourses(List<Course> rows, List<CumulativeMark> marks, String defaultGrade) {
		Map<String, String> publishedGrades = new HashMap<>();
		// When several marks share a code, the last one wins. Marks whose grade parseGrade rejects
		// are skipped.
		for (CumulativeMark mark : marks) {
			String grade = GPACourse.parseGrade(mark.grade);
			if (mark.courseCode != null && grade != null) publishedGrades.put(mark.courseCode, grade);
		}
		Map<String, GPACourse> byCode = new LinkedHashMap<>();
		for (Course course : rows) {
			// Rows with null or non-positive credits are left out.
			if (course.credits == null || !(course.credits > 0)) continue;
			// A row without a code is keyed by its id, so uncoded rows never merge with each
			// other.
			String key = course.code != null ? course.code : "#" + course.id;
			GPACourse known = byCode.get(key);
			if (known != null) {
				// A later component adds only its credits and keeps the first row's name and
				// grade. For example, theory at 3 credits and lab at 1 under one code give a
				// single course of 4 credits.
				known.setCreditHours(known.getCreditHours() + course.credits);
				continue;
			}
			String grade = course.code != null ? publishedGrades.get(course.code) : null;
			if (grade == null) grade = defaultGrade;
			// With no published grade and no default grade, the row is left out. Its later
			// components reach the same choice and are left out too.
			if (grade == null) continue;
			// The name is "code - title", or whichever of the two is non-null when the other is
			// null.
			String name = course.code == null ? course.title
					: course.title == null ? course.code : course.code + " - " + course.title;
			byCode.put(key, new GPACourse(name, course.credits, grade));
		}
		// LinkedHashMap keeps the courses in the order the rows arrived.
		return new ArrayList<>(byCode.values());
	}

	public final void calculateGpa() {
		double totalPoints = 0, totalCredits = 0;
		for (GPACourse course : courses) {
			totalPoints += course.getCourseGPA();
			totalCredits += course.getCreditHours();
		}
		// Without positive credits there is nothing to divide by, so only a toast is shown.
		if (totalCredits <= 0) {
			Toast.makeText(requireContext(), "Add at least one course first", Toast.LENGTH_SHORT).show();
			return;
		}
		// The summary card is redrawn so it agrees with the dialog.
		refreshCourseSummary();
		DecimalFormat df = new DecimalFormat("#.##");
		new AlertDialog.Builder(requireContext()).setTitle("Semester GPA")
				.setMessage(String.format(Locale.US, "GPA: %.2f", totalPoints / totalCredits)
						+ "\nCredits: " + df.format(totalCredits) + "\nGrade points: " + df.format(totalPoints))
				.setPositiveButton("OK", null).show();
	}

	public final void clearAll() {
		// An empty list opens no dialog.
		if (courses.isEmpty()) return;
		new AlertDialog.Builder(requireContext()).setTitle("Clear all courses?")
				.setMessage("Every course is removed from the list.")
				.setPositiveButton("Clear", (dialog, which) -> {
					courses.clear();
					// The whole list was emptied, so the adapter redraws everything.
					courseAdapter.notifyDataSetChanged();
					// The CGPA result was worked out from the removed courses.
					cgpaResultText.setText("");
					cgpaResultText.setVisibility(View.GONE);
					refreshCourseSummary();
				})
				.setNegativeButton("Cancel", null).show();
	}

	public final void calculateCgpa() {
		double[] standing = readCurrentStanding();
		if (standing == null) return;
		double totalPoints = 0, totalCredits = 0;
		for (GPACourse course : courses) {
			totalPoints += course.getCourseGPA();
			totalCredits += course.getCreditHours();
		}
		// The semester's courses must have credits, even though the standing alone is valid.
		if (totalCredits <= 0) {
			Toast.makeText(requireContext(), "Add this semester's courses first", Toast.LENGTH_SHORT).show();
			return;
		}
		double allCredits = standing[1] + totalCredits;
		// The old CGPA, weighted by its credits, is added to this semester's points. For example,
		// CGPA 8.0 over 100 credits plus 180 points over 20 credits gives (800 + 180) / 120 = 8.17
		// over 120 credits.
		double cgpa = (standing[0] * standing[1] + totalPoints) / allCredits;
		cgpaResultText.setText(String.format(Locale.US, "New CGPA: %.2f (%s credits)", cgpa, new DecimalFormat("#.##").format(allCredits)));
		cgpaResultText.setVisibility(View.VISIBLE);
	}

	// The GPA needed over the next semester's credits so that the CGPA reaches the target.
	public final void estimateCgpa() {
		double[] standing = readCurrentStanding();
		if (standing == null) return;
		Double target = readNumber(targetCgpaInput);
		if (target == null || target < 0 || target > 10) {
			targetCgpaInput.setError("Enter a CGPA from 0 to 10");
			return;
		}
		Double semesterCredits = readNumber(semesterCreditsInput);
		if (semesterCredits == null || semesterCredits <= 0) {
			semesterCreditsInput.setError("Enter the semester's credits");
			return;
		}
		// Solves target × (old + new credits) = old points + required × new credits. For example,
		// CGPA 8.0 over 100 credits aiming at 8.2 with 20 credits needs (984 − 800) / 20 = 9.2.
		// Aiming at 8.5 would need 11.
		double required = (target * (standing[1] + semesterCredits) - standing[0] * standing[1]) / semesterCredits;
		String credits = new DecimalFormat("#.##").format(semesterCredits);
		// A required GPA above the 10-point maximum cannot be reached.
		if (required > 10) {
			estimateResultText.setText(String.format(Locale.US,
					"A CGPA of %.2f is out of reach this semester: it would need a GPA of %.2f over %s credits.", target, required, credits));
		} else if (required <= 0) {
			estimateResultText.setText(String.format(Locale.US,
					"Your CGPA stays at %.2f or above whatever GPA you get over %s credits.", target, credits));
		} else {
			estimateResultText.setText(String.format(Locale.US,
					"You need a GPA of at least %.2f over %s credits to reach a CGPA of %.2f.", required, credits, target));
		}
		estimateResultText.setVisibility(View.VISIBLE);
	}

	// The CGPA after a semester of the given credits at the expected GPA.
	public final void predictCgpa() {
		double[] standing = readCurrentStanding();
		if (standing == null) return;
		Double expectedGpa = readNumber(expectedGpaInput);
		if (expectedGpa == null || expectedGpa < 0 || expectedGpa > 10) {
			expectedGpaInput.setError("Enter a GPA from 0 to 10");
			return;
		}
		Double semesterCredits = readNumber(semesterCreditsPredictorInput);
		if (semesterCredits == null || semesterCredits <= 0) {
			semesterCreditsPredictorInput.setError("Enter the semester's credits");
			return;
		}
		double allCredits = standing[1] + semesterCredits;
		// A weighted mean of old and new credits. For example, 8.0 over 100 credits and 9.0 over
		// 20 credits give 980 / 120 = 8.17. "%+.2f" always prints the sign, so the change reads
		// +0.17.
		double predicted = (standing[0] * standing[1] + expectedGpa * semesterCredits) / allCredits;
		predictionResultText.setText(String.format(Locale.US, "Predicted CGPA: %.2f (%+.2f) over %s credits",
				predicted, predicted - standing[0], new DecimalFormat("#.##").format(allCredits)));
		predictionResultText.setVisibility(View.VISIBLE);
	}

	// The current CGPA and earned credits from their fields (filled from the synced figures by
	// refreshStoredStats), or null after marking the faulty field.
	public final double[] readCurrentStanding() {
		// Fields are checked in order, and only the first faulty one is marked. The result holds
		// the CGPA at index 0 and the credits at index 1, as all three calculations read it.
		Double cgpa = readNumber(currentCgpaInput);
		if (cgpa == null || cgpa < 0 || cgpa > 10) {
			currentCgpaInput.setError("Enter your current CGPA (0 to 10)");
			return null;
		}
		Double credits = readNumber(currentCreditsInput);
		if (credits == null || credits < 0) {
			currentCreditsInput.setError("Enter the credits earned so far");
			return null;
		}
		return new double[]{cgpa, credits};
	}

	// The number in a field, or null when it is empty or not a finite number. A comma is read as
	// the decimal point, since some keyboards offer only a comma.
	public static Double readNumber(TextView field) {
		CharSequence text = field.getText();
		String value = text == null ? "" : text.toString().trim().replace(',', '.');
		if (value.isEmpty()) return null;
		try {
			double number = Double.parseDouble(value);
			// parseDouble also accepts "NaN" and "Infinity", which the isFinite check turns into
			// null.
			return Double.isFinite(number) ? number : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// Only overwrites the field while it is empty or still shows the last stored value
	public static void replaceIfUnchanged(TextInputEditText field, String lastFormattedValue, String nextFormattedValue) {
		Editable editable = field.getText();
		String currentValue = editable == null ? "" : editable.toString().trim();
		// For example, a field still showing the last stored "8.10" becomes "8.25" after a sync,
		// while a value the user typed, such as "9", is kept.
		if (currentValue.isEmpty() || currentValue.equals(lastFormattedValue)) field.setText(nextFormattedValue);
	}
}
