-- Materiel readings (chronicles) of the agri-mobile declarations and counter volumes
CREATE TABLE mat_chroniques (
  typemateriel VARCHAR, idmateriel BIGINT, typemesure BIGINT, datemesure TIMESTAMP, mesure DOUBLE PRECISION,
  datefin TIMESTAMP, idchronique BIGINT
);
-- The volume a counter measured between two dates: its index's rise times its reading coefficient; null without reading
CREATE FUNCTION f_calc_volume_reel(p_materiel BIGINT, p_coefficient DOUBLE PRECISION, p_debut TIMESTAMP, p_fin TIMESTAMP)
RETURNS DOUBLE PRECISION AS $$
  SELECT (max(mesure) - min(mesure)) * coalesce(p_coefficient, 1) FROM mat_chroniques
  WHERE idmateriel = p_materiel AND datemesure >= p_debut AND datemesure <= p_fin
$$ LANGUAGE sql;
