package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.GPACourse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

/**
 * The GPA calculator's course list: one row per course with its credits, grade and weighted
 * points, and an edit and a delete button (CourseEditClickListener kinds 1 and 0). The list is
 * shared with the fragment (both point at one List), so the fragment notifies after changing it.
 */
public final class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    /**
     * The host of the list (the GPA calculator). The row controls edit and remove courses in
     * the shared list and then have the host recompute its summary.
     */
    public interface CourseEditListener {
        /** Redraws the totals (GPA card, credits being added) from the current list. */
        void refreshCourseSummary();
    }

    public List<GPACourse> courses = new ArrayList<>();
    public CourseEditListener listener;

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gpa_course, parent, false);
        return new CourseViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        GPACourse course = courses.get(position);
        // Courses added by hand have no name and are numbered from 1.
        String name = course.getName();
        holder.nameText.setText(name != null && !name.isEmpty() ? name : "Course " + (position + 1));
        DecimalFormat df = new DecimalFormat("#.##");
        holder.creditsText.setText(df.format(course.getCreditHours()) + " credits");
        holder.gradeText.setText("Grade " + GPACourse.getGradeDisplayText(course.getGrade()));
        holder.pointsText.setText(df.format(course.getCourseGPA()) + " points");
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public static final class CourseViewHolder extends RecyclerView.ViewHolder {
        public final CourseAdapter adapter;
        public final TextView nameText;
        public final TextView creditsText;
        public final TextView gradeText;
        public final TextView pointsText;

        public CourseViewHolder(View itemView, CourseAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            nameText = itemView.findViewById(R.id.course_name_text);
            creditsText = itemView.findViewById(R.id.course_credits_text);
            gradeText = itemView.findViewById(R.id.course_grade_text);
            pointsText = itemView.findViewById(R.id.course_points_text);
            itemView.findViewById(R.id.edit_course_button).setOnClickListener(new CourseEditClickListener(this, 1));
            itemView.findViewById(R.id.delete_course_button).setOnClickListener(new CourseEditClickListener(this, 0));
        }
    }
}
