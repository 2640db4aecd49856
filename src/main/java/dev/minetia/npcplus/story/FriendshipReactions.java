/*
 * Picks Spanish character lines for the campaign's friendship scenes from a player's saved
 * campaign progress. stage() reduces completed quests and per-player flags to one Stage, and every
 * text method switches on that result, recomputing it on each call rather than caching it.
 * dialog() is the hook that rewrites the text of Moro's Dialog object in place, so what the player
 * sees follows their progress. The class keeps no state of its own; all progress is read from the
 * campaign saved data.
 */
package dev.minetia.npcplus.story;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.controllers.data.Dialog;

/**
 * Static-only holder: the constructor is private and every member is static, so callers use the
 * methods directly with a player.
 */
public final class FriendshipReactions {
  /**
   * Dialog id that dialog() accepts; the category title must also be "Campana_Moro", so a dialog
   * with this id in another category is left untouched.
   */
  public static final int MORO_DIALOG = 710211;

  /**
   * Stages are listed in campaign order, and stage() returns the furthest one the player has
   * reached. Every switch below is exhaustive with no default, so a new constant stops compilation
   * until each text method handles it.
   */
  public enum Stage { ARRIVAL, RETURN, CROWN, ICE, SHIP, SEA, ASH, ECHO, EGG }

  private FriendshipReactions() {}

  public static Stage stage(ServerPlayer player) {
    // Facts are fetched once and reused for all the quest checks below.
    CampaignCondition.Facts facts = CampaignProgressTracker.facts(player);
    // The checks run from the most advanced stage down, so the first completed quest found decides
    // the result. The ids do not rise with the stage: a player who completed both 710101 and
    // 710109 gets SHIP, because 710109 is tested first.
    if (facts.completedQuest(710105)) return Stage.EGG;
    if (facts.completedQuest(710104)) return Stage.ECHO;
    if (facts.completedQuest(710103)) return Stage.ASH;
    if (facts.completedQuest(710102)) return Stage.SEA;
    if (facts.completedQuest(710109)) return Stage.SHIP;
    if (facts.completedQuest(710101)) return Stage.ICE;
    if (facts.completedQuest(710100)) return Stage.CROWN;
    // This line is reached only when none of the chapter quests above is complete; progress comes
    // from world saved data keyed by the player's UUID.
    CampaignState.PlayerProgress progress = CampaignSavedData.get(player.getServer()).state().player(player.getUUID());
    // ARRIVAL needs all three signs of a new player at once. Any one of a set
    // rescue_reward_claimed flag, a completed 710002 or a manujake_mission value above 0 moves the
    // player to RETURN. A value of 0 or less counts as not started.
    if (!progress.flag("rescue_reward_claimed") && !facts.completedQuest(710002) && progress.variable("manujake_mission") <= 0) return Stage.ARRIVAL;
    return Stage.RETURN;
  }

  /**
   * Chapter title for the player's current stage, one fixed string per constant.
   */
  public static String chapter(ServerPlayer player) {
    return switch (stage(player)) {
      case ARRIVAL -> "Un lugar al que volver";
      case RETURN -> "La mesa vuelve a llenarse";
      case CROWN -> "La primera reliquia";
      case ICE -> "Antes de zarpar";
      case SHIP -> "Todo a bordo";
      case SEA -> "De regreso del mar";
      case ASH -> "Después del fuego";
      case ECHO -> "Antes del End";
      case EGG -> "El último regreso";
    };
  }

  /**
   * The player's profile name is spliced into every greeting, and the stage is computed again for
   * this call.
   */
  public static String manuGreeting(ServerPlayer player) {
    // The name is read once and used in whichever branch the switch selects.
    String name = player.getGameProfile().getName();
    return switch (stage(player)) {
      case ARRIVAL -> "¡Hola, " + name + "! Soy ManuJake. Aquí nadie tiene que ganarse una silla en la mesa. "
          + "Si todavía no conoces lo que pasó en el viejo puesto, Moro puede contártelo.";
      case RETURN -> "¡Hola, " + name + "! Lo mejor de aquella salida fue descubrir que una puerta "
          + "también puede abrirse por dentro. Ahora toca levantar algo que sirva para cuidar a la gente.";
      case CROWN -> "¡Hola, " + name + "! ¡Una corona! Pregunté si podía ponérmela. Etapalotl quiso cobrarme "
          + "un alquiler y Moro dijo que primero teníamos que cenar. Eso sí es gobernar con sentido.";
      case ICE -> "¡Hola, " + name + "! Volviste del frío. Acerqué el guantelete a la sopa y Moro me pidió "
          + "que dejara de mejorar las recetas. Por ahora prepararé vendas secas para el viaje.";
      case SHIP -> "¡Hola, " + name + "! ¿El barco ya está preparado? Yo llevo vendas. Si alguien pregunta "
          + "por qué tantas, diré que son velas de repuesto. No estoy nervioso: estoy muy bien abastecido.";
      case SEA -> "¡Hola, " + name + "! Dije que encontraríamos un pez enorme. "
          + "Nunca especifiqué cuántos brazos podía tener un pez. Si esta historia sale de aquí, recuerda esa parte.";
      case ASH -> "¡Hola, " + name + "! Después de tanto fuego, veros volver enteros vale más "
          + "que cualquier trofeo. Antes de bajar a las profundidades, revisad las vendas y acordad cómo salir.";
      case ECHO -> "¡Hola, " + name + "! Para el End he contado las provisiones dos veces y he añadido "
          + "una ración para cuando todo termine. No es comida de sobra: es la cena de vuelta.";
      case EGG -> "¡Hola, " + name + "! El huevo está a salvo. Tú también, espero. "
          + "Voy a revisar el botiquín antes de celebrar; no pienso perder a nadie por una herida que todos juraban que era pequeñita.";
    };
  }

  /**
   * Moro's full dialog body. Paragraphs are split by a blank line ("\n\n"), the same separator
   * dialog() uses when it appends its extra paragraph.
   */
  public static String moro(ServerPlayer player) {
    return switch (stage(player)) {
      case ARRIVAL -> "No tienes que demostrarme nada esta noche. Aprende las recetas, prepara tus herramientas "
          + "y encuentra un lugar donde descansar.\n\nEn una de mis notas escribí que ser valiente con hambre es una tontería. "
          + "Puedes olvidar muchos consejos de un viejo; ése conviene conservarlo.";
      case RETURN -> "He vuelto a escuchar a alguien discutir sobre cómo repartir el pan. Hacía años que una casa "
          + "demasiado silenciosa no me parecía tan vacía como ahora.\n\nGracias por lo que hiciste por nuestros amigos. "
          + "Si ManuJake propone un invento para proteger el camino, escúchalo. A veces la tranquilidad también se construye riéndose un poco.";
      case CROWN -> "ManuJake me preguntó si la corona le daba derecho a elegir la cena. Le respondí que "
          + "proteger a otros exige escucharlos, incluso cuando no te gusta lo que piden.\n\nEn nuestros antiguos juramentos..."
          + " en los juramentos de los viejos reyes, quiero decir, también debía estar escrito.\n\nHabla con ManuJake. "
          + "Lleva un rato organizando algo para celebrar vuestro regreso.";
      case ICE -> "El hielo conserva muchas cosas. Pero una flor guardada durante siglos ya no vuelve a crecer. "
          + "No sé si a eso deberíamos llamarlo salvarla.\n\nUna vez pensé que me bastaría con disponer de más tiempo. "
          + "Ahora procuro no dejar que mis recuerdos os hagan esperar en la puerta. ¿Habéis preparado el viaje por mar?";
      case SHIP -> "Antes de zarpar, acordad quién lleva la comida, quién guarda las herramientas y qué haréis "
          + "si alguien cae al agua. Etapalotl puede vender provisiones; decidir cuidaros es cosa vuestra.\n\n"
          + "Cuando regreséis, quiero escuchar el viaje entero. Incluso las partes en las que ManuJake jure que tenía un plan.";
      case SEA -> "Había empezado a calcular cuánta presión soportarían nuestros... los antiguos sellos. "
          + "No os preocupéis: a veces hablo como si siguiera delante de mis apuntes de juventud.\n\n"
          + "Lo importante es que habéis vuelto. La próxima preparación será más exigente. "
          + "No entreguéis vuestra armadura para demostrarme nada: la necesito protegiéndoos.";
      case ASH -> "Hay una diferencia entre reconstruir unos huesos y devolver una vida. Lo aprendí demasiado tarde.\n\n"
          + "Este cráneo conserva una fuerza extraordinaria, pero vosotros no sois materiales de un experimento. "
          + "Tomad un respiro antes de buscar los ecos. Mis estudios pueden esperar a que estéis preparados.";
      case ECHO -> "Al hablar de aquellas ruinas recordé una voz que hacía años que no escuchaba. "
          + "Por un instante confundí el pasado con esta casa.\n\nAntes de ir al End, visita a tus amigos. "
          + "No para despedirte para siempre: para darles una razón concreta para esperar tu regreso. "
          + "ManuJake ya ha reservado una cena.";
      case EGG -> "Habéis regresado con el último vínculo. Y habéis regresado juntos. "
          + "Dejadme guardar ese recuerdo antes de volver a mis notas.\n\nTodavía debo preparar lo que viene. "
          + "Mientras tanto, descansad y hablad con nuestros amigos. No quiero que esta casa se recuerde sólo por los objetos que guarda.";
    };
  }

  /**
   * One line per stage in the voice of a provisions seller; like the other text methods, it calls
   * stage() afresh.
   */
  public static String etap(ServerPlayer player) {
    return switch (stage(player)) {
      case ARRIVAL -> "Si acabas de llegar, empieza por una cantimplora y algo de comida. "
          + "Las buenas aventuras se arruinan pronto cuando nadie llevó provisiones.";
      case RETURN -> "Todavía compruebo por qué lado se abre cada puerta. Pero ya he dejado de contar los barrotes. "
          + "Eso también es una forma de empezar de nuevo.";
      case CROWN -> "ManuJake quiso pagar la cena con el prestigio de haber conocido una corona. "
          + "Le expliqué que el prestigio no se cuece. Habla con él: al final consiguió organizar una celebración.";
      case ICE -> "Puedo venderte provisiones para el barco. "
          + "No vendo garantías contra el mareo ni contra las ideas de ManuJake; de las segundas no me queda stock desde el rescate.";
      case SHIP -> "Anotad qué lleváis antes de botar el barco. Si el inventario termina bajo el mar, "
          + "espero que al menos la lista sepa nadar.";
      case SEA -> "Habéis vuelto del territorio de Nerakyss. Podría poner precio a una historia así, "
          + "pero prefiero escucharla mientras seguimos teniendo mesa, techo y amigos.";
      case ASH -> "Con tantos preparativos de armadura, recuerda guardar comida en algún hueco. "
          + "La protección más cara del mundo no cocina la cena por sí sola.";
      case ECHO -> "No os cobraré por desearos buen regreso del End. Las provisiones sí cuestan materiales: "
          + "prometer que volveréis no llena mi almacén. Aun así, pienso guardaros sitio.";
      case EGG -> "Ya estáis de vuelta. Hoy prefiero contar a los que llegaron antes que contar las ventas. "
          + "Moro lleva mucho rato mirando sus notas; ojalá también recuerde descansar.";
    };
  }

  /**
   * Selects the villager by an exact, case-sensitive match on person, which must not be null. Any
   * other name, such as "Lia", falls through to the shared lines at the end.
   */
  public static String village(ServerPlayer player, String person) {
    // The stage is computed once and shared by every branch. Villagers group neighbouring stages
    // in twos and threes, so four cases cover all nine constants.
    Stage stage = stage(player);
    if (person.equals("lia")) {
      return switch (stage) {
        case ARRIVAL, RETURN -> "Si conoces a ManuJake, recuérdale que un botiquín también necesita cosas pequeñas. "
            + "Por eso sigo recogiendo flores aunque por el camino pasen héroes.";
        case CROWN -> "Dicen que hay una corona entre los recuerdos de vuestro refugio. Si da derecho a mandar, "
            + "espero que también dé obligación de escuchar.";
        case ICE, SHIP -> "Las flores regresan cada estación, pero no son las mismas flores. "
            + "Conservar una no te obliga a detener la primavera. Piensa en ello durante el próximo viaje.";
        case SEA, ASH -> "Te veo volver de viajes cada vez más largos. Antes de salir otra vez, procura descansar "
            + "sin sentir que estás perdiendo el tiempo. Quienes te esperan también forman parte de la aventura.";
        case ECHO, EGG -> "No necesito otro trofeo. Me basta con que vuelvas y recuerdes saludar. "
            + "A veces salvar el mundo también significa dejar que sus días normales continúen.";
      };
    }
    // Bruno's lines group CROWN through SHIP together, unlike Lia's, so the same stage can fall in
    // different groups for different villagers.
    if (person.equals("bruno")) {
      return switch (stage) {
        case ARRIVAL, RETURN -> "Si llevas noticias al refugio, dile a ManuJake que esta vez he encontrado una ruta sin barrotes. "
            + "He decidido considerarlo un éxito profesional.";
        case CROWN, ICE, SHIP -> "He copiado la vieja carta por si su tinta se pierde. "
            + "La frase sobre el hechicero sigue inquietándome: empezó prometiendo que nadie volvería a quedarse solo.";
        case SEA, ASH -> "Las cartas de las aldeas no hablan sólo de monstruos. Preguntan quién volvió a casa. "
            + "Si me cuentas una batalla, empieza por los nombres de quienes regresaron contigo.";
        case ECHO, EGG -> "Antes de tu último viaje dejaré una hoja en blanco junto a la vieja carta. "
            + "No quiero que esta historia termine con la voz de aquel hechicero. La siguiente línea os corresponde a vosotros.";
      };
    }
    if (person.equals("ines")) {
      return switch (stage) {
        case ARRIVAL, RETURN -> "Si buscas a los viajeros del viejo puesto, prepara una salida antes de entrar. "
            + "Pelear puede abrir un camino; recordar para quién lo abres evita perderlo.";
        case CROWN, ICE, SHIP -> "Estás aprendiendo a proteger a otros. Acuérdate de preguntarles qué necesitan. "
            + "Una buena intención deja de ser ayuda cuando ya no acepta una respuesta.";
        case SEA, ASH -> "Cuanto más poderoso se vuelve alguien, más cuesta que otro le diga que está equivocado. "
            + "Cuida a quienes todavía pueden decírtelo. Son compañeros, no obstáculos.";
        case ECHO, EGG -> "Si alguien te ofrece un mundo seguro a cambio de que no puedas decidir, detente antes de aceptar. "
            + "Ni siquiera un maestro tiene derecho a elegir por todos.";
      };
    }
    // Fallback for any person not matched above, grouped the same way as Bruno's and Ines's lines.
    return switch (stage) {
      case ARRIVAL, RETURN -> "Si construís un espantamonstruos, dejad claro que yo no soy su sustituto. Estoy de descanso y he presentado la solicitud por triplicado. A mí mismo.";
      case CROWN, ICE, SHIP -> "Dicen que estáis reuniendo cosas importantes. Yo guardo la amapola que alguien me dio después de aquella noche. Es pequeña, pero me recuerda por qué seguí cuidando esta aldea.";
      case SEA, ASH -> "Los que regresan siempre traen una historia. Los que esperan también tienen una, aunque nadie los vea cruzar un océano. La mía incluye esta magnífica postura sentada.";
      case ECHO, EGG -> "Si acabas salvando el mundo, no lo dejes tan cambiado que nadie reconozca su casa. Me costó mucho encontrar un sitio cómodo aquí.";
    };
  }

  /**
   * Called with a dialog about to be shown. It changes the text only for Moro's dialog while the
   * campaign is enabled; in every other case it returns and leaves the dialog as it was.
   */
  public static void dialog(ServerPlayer player, Dialog dialog) {
    // The null checks come first, so the id and title tests never read from a missing dialog or
    // category. The title comparison is written constant-first, so a null title just fails the
    // test.
    if (dialog == null || dialog.id != MORO_DIALOG || dialog.category == null
        || !"Campana_Moro".equals(dialog.category.title)
        || !CampaignSavedData.get(player.getServer()).state().enabled()) return;
    // Assigning rather than appending replaces whatever text the dialog held. Running this again
    // on the same object therefore starts from fresh Moro text instead of stacking paragraphs.
    dialog.text = moro(player);
    // Progress is looked up again here for the scarecrow flag, separate from the lookup inside
    // stage().
    CampaignState.PlayerProgress progress = CampaignSavedData.get(player.getServer()).state().player(player.getUUID());
    // The scarecrow paragraph is added after the stage text, so once the flag is set it shows at
    // every stage.
    if (progress.flag("friendship_scarecrow_done")) dialog.text += "\n\nHe visto vuestro espantamonstruos. No he visto un solo monstruo acercarse a mirarlo dos veces. Etapalotl insiste en que ese razonamiento también sirve para la sopa de ManuJake.";
  }
}
