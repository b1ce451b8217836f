javascript:(function () {
  /* Opens the chosen survey (form encu_name) from the surveys page shown in the frameset: submits that
     form once its frame has loaded, looking again every half second for up to 30 s. */
  var name = "encu_name";
  var tries = 0;
  function open() {
    var docs = [document];
    for (var i = 0; i < window.frames.length; i++) {
      try { docs.push(window.frames[i].document); } catch (e) { }
    }
    for (var k = 0; k < docs.length; k++) {
      var form = docs[k].forms ? docs[k].forms[name] : null;
      if (form) { form.submit(); return; }
    }
    if (++tries < 60) setTimeout(open, 500);
  }
  open();
})()
