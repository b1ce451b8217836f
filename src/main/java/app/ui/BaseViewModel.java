package app.ui;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalvivia.udege.R;

import tasks.ViewModelTask;

import app.session.AppState;

import java.util.Map;

import app.model.Carrera;

import events.ConsumableEvent;
import events.MessageEvent;
import app.task.TaskResult;

public abstract class BaseViewModel extends AndroidViewModel {
	
	/** Código de estado compartido. */
	public MutableLiveData<Byte> statusCode = new MutableLiveData<>();
	
	public MutableLiveData<MessageEvent<String>> errorEvent = new MutableLiveData<>();
	
	public MutableLiveData<ConsumableEvent> sessionResult = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> loadResult = new MutableLiveData<>();
	public MutableLiveData<String> messageEvent = new MutableLiveData<>();
	/** True from a fetch's start until its task ends. */
	public MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
	
	/** Texto de error de la última operación. */
	public String errorMessage;
	
	public BaseViewModel(Application application) {
		super(application);
	}
	
	public Context getContext() {
		return getApplication().getApplicationContext();
	}
	
	public String getString(int id) {
		return getContext().getString(id);
	}
	
	/** Resuelve el texto de error a partir del código recibido y lo publica. */
	public void handleError(TaskResult result, boolean asEvent) {
		// Codes -1 to -7 each have their own text; any other code, including zero or positive
		// ones, gets the default text.
		switch(result.status) {
			case -1:
				errorMessage = getString(R.string.sb_e_redirected);
				break;
			case -2:
				errorMessage = getString(R.string.sb_e_bad_response);
				break;
			case -3:
				errorMessage = getString(R.string.sb_e_timeout);
				break;
			case -4:
				errorMessage = getString(R.string.sb_e_refused);
				break;
			case -5:
				errorMessage = getString(R.string.sb_e_unknown_host);
				break;
			case -6:
				errorMessage = getString(R.string.sb_e_io);
				break;
			case -7:
				errorMessage = getString(R.string.sb_e_no_internet);
				break;
			default:
				errorMessage = getString(R.string.sb_e_default);
				break;
		}
		// When asEvent is true, the text goes out as an event. Otherwise only status -3 is posted,
		// and the text stays in errorMessage.
		if(asEvent) {
			errorEvent.setValue(new MessageEvent<>(errorMessage));
		} else {
			statusCode.setValue((byte) -3);
		}
	}
	
	public void sendReport(Map<String, String> data) {
		// Null data does nothing: no field changes, no event and no task.
		if(data != null) {
			Carrera carrera = AppState.currentCareer();
			// Only keys with non-null values overwrite the current career; missing keys keep the
			// old values.
			String situ = data.get("situacion");
			if(situ != null) {
				carrera.situacion = situ;
			}
			String last = data.get("ultimo_ciclo");
			if(last != null) {
				carrera.ultimoCiclo = last;
			}
			String campus = data.get("centro");
			if(campus != null) {
				carrera.centro = campus;
			}
			String site = data.get("sede");
			if(site != null) {
				carrera.sede = site;
			}
			// The load event is posted before the survey thread starts.
			loadResult.setValue(new ConsumableEvent());
			new Thread(new ViewModelTask(this, carrera, 1)).start();
		}
	}
}
