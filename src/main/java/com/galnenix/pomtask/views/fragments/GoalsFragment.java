/*
 * Lists goals in a vertical RecyclerView through GoalsAdapter, using an in-memory list of five
 * goals that is built each time the view is created. It also takes over the activity's shared
 * new-task button, whose click here only shows a toast. onButtonPressed passes a Uri to an
 * OnFragmentInteractionListener when one is set.
 */
package com.galnenix.pomtask.views.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Goal;
import com.galnenix.pomtask.views.adapters.GoalsAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

public class GoalsFragment extends Fragment {

    private RecyclerView recyclerGoals;
    private RecyclerView.Adapter mAdapter;
    private List<Goal> dataSetGoals;

    private FloatingActionButton fab;


    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goals, container, false);

        recyclerGoals = view.findViewById(R.id.recycler_goals);
        recyclerGoals.setLayoutManager(new LinearLayoutManager(getContext()));

        // The button belongs to the host activity. setOnClickListener replaces any listener
        // another fragment set on it, for as long as this one was the last to set it.
        fab = getActivity().findViewById(R.id.fab_new_task);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getContext(), "Abrir la actividad", Toast.LENGTH_SHORT).show();


            }
        });

        // Arrays.asList returns a fixed-size list, so adding to or removing from the adapter's
        // data throws instead of changing it.
        dataSetGoals = Arrays.asList(
                        new Goal("Dormir", 56f, "none",null),
                        new Goal("Trabajar", 40f, "none",null),
                        new Goal("Jugar", 10f, "none",null),
                        new Goal("Transporte", 10f, "none",null),
                        new Goal("Universidad", 20f, "none",null));
        mAdapter = new GoalsAdapter(getContext(), dataSetGoals);
        recyclerGoals.setAdapter(mAdapter);

        return view;
    }




    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
